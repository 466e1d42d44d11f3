/*
 * Loads the photos of one album through FacebookHelper and fetches further pages from
 * ApiRepository. getPhotos creates the photos stream lazily and starts the first fetch on its
 * first call, so the stream exists only once getPhotos has run. loadMore follows nextCursor and
 * appends each page to the held list. onCleared disposes of the pending page request.
 */
package com.mingle.twine.preferences;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mingle.twine.data.ApiRepository;
import com.mingle.twine.viewmodel.BaseViewModel;
import com.mingle.twine.utils.facebook.FacebookHelper;
import com.mingle.twine.utils.facebook.Utils;
import com.mingle.twine.utils.facebook.model.Photo;

import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.List;

public class PhotoViewModel extends BaseViewModel {

    private FacebookHelper facebookHelper;
    /**
     * Null until getPhotos creates it, and later calls then reuse the same instance.
     */
    private MutableLiveData<List<Photo>> photos;
    /**
     * Cursor for the next photo page. onPhotosLoaded sets it to an empty string when the response
     * has no paging block.
     */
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
                loadingState.setValue(false);
                photos.setValue(data);
                PhotoViewModel.this.nextCursor = nextCursor;
            }

            @Override
            public void onStart() {
                loadingState.setValue(true);
            }

            @Override
            public void onError(String errorMsg) {
                loadingState.setValue(false);
                // On a fetch error, observers receive an empty list rather than an error message.
                photos.setValue(Collections.emptyList());
            }
        });
    }

    public void loadMore() {
        // While a page request is still running, its page is not asked for again.
        if (TextUtils.isEmpty(nextCursor) || (disposable != null && !disposable.isDisposed())) {
            return;
        }
        loadingState.setValue(true);
        disposable = ApiRepository.getInstance().getPhotosPage(nextCursor).subscribe(this::onPhotosLoaded,
            this::onLoadError);
    }

    private void onPhotosLoaded(Utils.DataResult dataResult) throws Exception {
        this.loadingState.setValue(false);

        // Each new page is appended to the list already held. If no first page has arrived, the
        // list is null and the page is not added.
        List<Photo> loadedPhotos = photos.getValue();
        if (loadedPhotos != null) {
            loadedPhotos.addAll(dataResult.data);
            photos.setValue(loadedPhotos);
        }

        // A response without paging ends paging. The empty cursor makes every later loadMore call
        // return early.
        if (dataResult.paging != null) {
            nextCursor = dataResult.paging.getNextCursor();
        } else {
            nextCursor = "";
        }
    }

    private void onLoadError(Throwable throwable) throws Exception {
        this.loadingState.setValue(false);
    }

    public LiveData<List<Photo>> getPhotos(String albumId) {
        // Only the first call creates the stream and starts the fetch. Later calls return the same
        // stream and do not use their albumId.
        if (photos == null) {
            photos = new MutableLiveData<>();
            loadPhotos(albumId);
        }

        return photos;
    }

    @Override
    protected void onCleared() {
        if (disposable != null) {
            disposable.dispose();
        }
        super.onCleared();
    }
}
