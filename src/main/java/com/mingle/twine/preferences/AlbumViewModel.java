package com.mingle.twine.preferences;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.t;

import com.mingle.twine.api.ApiRepository;
import com.mingle.twine.ui.base.BaseViewModel;
import com.mingle.twine.utils.ListUtils;
import com.mingle.twine.utils.SingleLiveEvent;
import com.mingle.twine.utils.facebook.FacebookHelper;
import com.mingle.twine.utils.facebook.Utils;
import com.mingle.twine.utils.facebook.model.Album;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.c_2;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lists Facebook albums with cursor paging and downloads a chosen image to local storage,
 * reporting results through single-delivery live events.
 */
public class AlbumViewModel extends BaseViewModel {

    private FacebookHelper facebookHelper;
    private c_2 downloadManager;
    /**
     * SingleLiveEvent makes each album list, error, intent and permission request reach observers
     * once rather than being replayed.
     */
    private t<List<Album>> albums = new SingleLiveEvent<>();
    private t<String> errorMessage = new SingleLiveEvent<>();
    private t<Intent> downloadIntent = new SingleLiveEvent<>();
    private t<Collection<String>> permissionRequest = new SingleLiveEvent<>();

    /**
     * Empty or null cursor means no further pages; loadMore() returns early then.
     */
    private String nextCursor;
    private Disposable disposable;
    /**
     * Set per download in buildDownloadRequest and read when completion fires, so a later download
     * overwrites the target reported here.
     */
    private Uri outputUri;

    // Publishes the downloaded file's location once the download finishes
    private DownloadStatusListenerV1 downloadListener = new DownloadStatusListenerV1() {
        @Override
        public void onDownloadComplete(DownloadRequest downloadRequest) {
            loading.o(false);
            // Only a request built by buildDownloadRequest sets outputUri, so the intent is
            // published only once a destination exists.
            if (outputUri != null) {
                Intent i = new Intent();
                i.setData(outputUri);
                downloadIntent.o(i);
            }
        }

        @Override
        public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
            loading.o(false);
            AlbumViewModel.this.errorMessage.o(errorMessage);
        }

        @Override
        public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {

        }
    };

    public AlbumViewModel(Application application,
                          FacebookHelper facebookHelper, c_2 downloadManager) {
        super(application);
        this.facebookHelper = facebookHelper;
        this.downloadManager = downloadManager;

        // Without a session the view is asked to request login permissions instead of fetching
        // albums.
        if (isLoggedIn()) {
            loadAlbums();
        } else {
            permissionRequest.o(FacebookHelper.PERMISSION_LOGIN);
        }
    }

    public void loadAlbums() {
        facebookHelper.fetchAlbums(new FacebookHelper.FbDataCallback<Album>() {
            @Override
            public void onSuccess(List<Album> data, String nextCursor) {
                loading.o(false);
                albums.o(data);
                AlbumViewModel.this.nextCursor = nextCursor;
            }

            @Override
            public void onStart() {
                loading.o(true);
            }

            @Override
            public void onError(String errorMsg) {
                loading.o(false);
                errorMessage.o(errorMsg);
            }
        });
    }

    public void loadMore() {
        // No cursor means the last page was already loaded or the first page has not arrived.
        if (TextUtils.isEmpty(nextCursor)) {
            return;
        }
        loading.o(true);
        // Kept so d() can dispose the page request; a second loadMore() replaces the reference to
        // any earlier request.
        disposable = ApiRepository.getInstance().getAlbumsPage(nextCursor).subscribe(this::onAlbumsLoaded,
            this::onLoadError);
    }

    private void onAlbumsLoaded(Utils.DataResult dataResult) throws Exception {
        loading.o(false);

        // If the first page never arrived there is nothing to append to, and the page is dropped.
        List<Album> l = albums.e();
        if (l != null) {
            l.addAll(dataResult.data);
            // A new list is emitted so observers see a changed reference rather than the same
            // mutated list.
            albums.o(new ArrayList<>(l));
        }

        nextCursor = dataResult.paging.getNextCursor();
    }

    /**
     * Errors only clear the loading flag; no message is emitted and the cursor is kept, so a later
     * loadMore() retries the same page.
     */
    private void onLoadError(Throwable throwable) throws Exception {
        loading.o(false);
    }

    @Override
    protected void d() {
        // Stops pending downloads and the paging request so callbacks cannot fire after the model
        // is cleared.
        downloadManager.a();
        if (disposable != null) {
            disposable.dispose();
        }
        super.d();
    }

    public void startDownload(String url) {
        if (url != null) {
            loading.o(true);
            DownloadRequest downloadRequest = buildDownloadRequest(url, downloadListener);
            downloadManager.b(downloadRequest);
        }
    }

    private DownloadRequest buildDownloadRequest(String url, DownloadStatusListenerV1 downloadListener) {
        Uri downloadUri = Uri.parse(url);
        // Each download gets a fresh file name inside the app directory from ListUtils.
        outputUri = Uri.parse(ListUtils.getDirectoryPath(g()) + ListUtils.generateFileName());
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri);
        downloadRequest.r(outputUri);
        downloadRequest.setPriority(DownloadRequest.Priority.HIGH);
        downloadRequest.setStatusListener(downloadListener);
        return downloadRequest;
    }

    public boolean isLoggedIn() {
        return facebookHelper.isLoggedIn();
    }

    public LiveData<List<Album>> getAlbums() {
        return albums;
    }

    public LiveData<Intent> getDownloadIntent() {
        return downloadIntent;
    }

    public LiveData<String> getErrorMessage() {
        return errorMessage;
    }

    public LiveData<Collection<String>> getPermissionRequest() {
        return permissionRequest;
    }
}
