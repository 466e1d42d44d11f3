package com.mingle.twine.preferences;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.t;

import com.mingle.twine.api.ApiRepository;
import com.mingle.twine.ui.base.BaseViewModel;
import com.mingle.twine.utils.facebook.FacebookHelper;
import com.mingle.twine.utils.facebook.Utils;
import com.mingle.twine.utils.facebook.model.Photo;

import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.List;

/**
 * Loads photos of one Facebook album with cursor-based paging.
 */
public class PhotoViewModel extends BaseViewModel {

    private FacebookHelper facebookHelper;
    /**
     * Stays null until the first getPhotos() call, which creates it and starts the initial load.
     */
    private t<List<Photo>> photos;
    private String nextCursor;
    private Disposable disposable;

    public PhotoViewModel(Application application, FacebookHelper facebookHelper) {
        super(application);
        this.facebookHelper = facebookHelper;
    }

    public void loadPhotos(String albumId) {
        facebookHelper.fetchPhotos(albumId, new FacebookHelper.FbDataCallback<Photo>() {
            @Override
            public void onSuccess(List<Photo> data, String nextCursor) {
                loading.o(false);
                photos.o(data);
                PhotoViewModel.this.nextCursor = nextCursor;
            }

            @Override
            public void onStart() {
                loading.o(true);
            }

            @Override
            public void onError(String errorMsg) {
                loading.o(false);
                // On failure an empty list is emitted so the view can stop waiting.
                photos.o(Collections.emptyList());
            }
        });
    }

    public void loadMore() {
        if (TextUtils.isEmpty(nextCursor)) {
            return;
        }
        loading.o(true);
        disposable = ApiRepository.getInstance().getPhotosPage(nextCursor).subscribe(this::onPhotosLoaded,
            this::onLoadError);
    }

    private void onPhotosLoaded(Utils.DataResult d) throws Exception {
        this.loading.o(false);

        List<Photo> l = photos.e();
        if (l != null) {
            l.addAll(d.data);
            // The same list instance is mutated and re-emitted, unlike the album model which
            // copies it.
            photos.o(l);
        }

        // Without paging info the cursor is cleared so loadMore() stops requesting pages.
        if (d.paging != null) {
            nextCursor = d.paging.getNextCursor();
        } else {
            nextCursor = "";
        }
    }

    private void onLoadError(Throwable throwable) throws Exception {
        this.loading.o(false);
    }

    public LiveData<List<Photo>> getPhotos(String albumId) {
        // Only the first call loads; later calls return the cached data even with a different
        // album id.
        if (photos == null) {
            photos = new t<>();
            loadPhotos(albumId);
        }

        return photos;
    }

    @Override
    protected void d() {
        if (disposable != null) {
            disposable.dispose();
        }
        super.d();
    }
}
