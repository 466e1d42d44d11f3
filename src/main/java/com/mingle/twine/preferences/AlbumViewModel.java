/*
 * Drives a screen that lists albums fetched through FacebookHelper and downloads a file from a
 * chosen URL into app storage. The constructor either fetches the first album page or publishes
 * the login permissions to request. loadMore then follows nextCursor through ApiRepository and
 * appends each page to the current list. Downloads go through ThinDownloadManager, and outputUri
 * is shared between buildDownloadRequest and the listener, which reports the saved file back as an
 * Intent. Every output is a one-shot SingleLiveEvent stream, and onCleared cancels the downloads
 * and the page subscription.
 */
package com.mingle.twine.preferences;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mingle.twine.data.ApiRepository;
import com.mingle.twine.viewmodel.BaseViewModel;
import com.mingle.twine.utils.ListUtils;
import com.mingle.twine.utils.SingleLiveEvent;
import com.mingle.twine.utils.facebook.FacebookHelper;
import com.mingle.twine.utils.facebook.Utils;
import com.mingle.twine.utils.facebook.model.Album;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AlbumViewModel extends BaseViewModel {

    private FacebookHelper facebookHelper;
    private ThinDownloadManager downloadManager;
    /**
     * Holds every album loaded so far. onAlbumsLoaded appends each new page to it and publishes a
     * fresh copy.
     */
    private MutableLiveData<List<Album>> albums = new SingleLiveEvent<>();
    private MutableLiveData<String> errorMessage = new SingleLiveEvent<>();
    private MutableLiveData<Intent> downloadIntent = new SingleLiveEvent<>();
    private MutableLiveData<Collection<String>> permissionRequest = new SingleLiveEvent<>();

    /**
     * Cursor for the next album page. It is set by the first fetch and by each later page, and a
     * null or empty value makes loadMore return at once.
     */
    private String nextCursor;
    private Disposable disposable;
    /**
     * Destination of the most recent download. Each buildDownloadRequest overwrites it, so the
     * completion callback reports the path of the latest request.
     */
    private Uri outputUri;

    // Publishes the downloaded file's location once the download finishes
    private DownloadStatusListenerV1 downloadListener = new DownloadStatusListenerV1() {
        @Override
        public void onDownloadComplete(DownloadRequest downloadRequest) {
            loadingState.setValue(false);
            // If no destination was recorded, no Intent is published; only the loading flag is
            // cleared.
            if (outputUri != null) {
                Intent i = new Intent();
                i.setData(outputUri);
                downloadIntent.setValue(i);
            }
        }

        @Override
        public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
            loadingState.setValue(false);
            // The field is qualified because the callback's errorMessage parameter shadows it.
            AlbumViewModel.this.errorMessage.setValue(errorMessage);
        }

        @Override
        public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {

        }
    };

    public AlbumViewModel(Application application,
                          FacebookHelper facebookHelper, ThinDownloadManager downloadManager) {
        super(application);
        this.facebookHelper = facebookHelper;
        this.downloadManager = downloadManager;

        // This check runs in the constructor, so a logged-in user's first page is requested as
        // soon as the view model is built. When the user is logged out, nothing loads until
        // loadAlbums is called again.
        if (isLoggedIn()) {
            loadAlbums();
        } else {
            permissionRequest.setValue(FacebookHelper.PERMISSION_LOGIN);
        }
    }

    /**
     * Fetches the first page and replaces the whole list. The cursor from this fetch is what
     * loadMore later starts from.
     */
    public void loadAlbums() {
        facebookHelper.fetchAlbums(new FacebookHelper.FbDataCallback<Album>() {
            @Override
            public void onSuccess(List<Album> data, String nextCursor) {
                loadingState.setValue(false);
                albums.setValue(data);
                AlbumViewModel.this.nextCursor = nextCursor;
            }

            @Override
            public void onStart() {
                loadingState.setValue(true);
            }

            @Override
            public void onError(String errorMsg) {
                loadingState.setValue(false);
                errorMessage.setValue(errorMsg);
            }
        });
    }

    public void loadMore() {
        // No cursor means the last page was already loaded or the first page has not arrived; while
        // a page request is still running, its page is not asked for again.
        if (TextUtils.isEmpty(nextCursor) || (disposable != null && !disposable.isDisposed())) {
            return;
        }
        loadingState.setValue(true);
        // Kept so onCleared() can dispose the page request.
        disposable = ApiRepository.getInstance().getAlbumsPage(nextCursor).subscribe(this::onAlbumsLoaded,
            this::onLoadError);
    }

    private void onAlbumsLoaded(Utils.DataResult dataResult) throws Exception {
        loadingState.setValue(false);

        // New pages are appended only when a first page is already held. If the list is null, the
        // page is not added, although the cursor below still moves on.
        List<Album> loadedAlbums = albums.getValue();
        if (loadedAlbums != null) {
            loadedAlbums.addAll(dataResult.data);
            // A new ArrayList is published so that observers get a different instance from the
            // last one. For example, 25 held albums plus a page of 25 are sent as a new list of
            // 50.
            albums.setValue(new ArrayList<>(loadedAlbums));
        }

        // When the next cursor is null or empty, every later loadMore call returns early, which
        // ends paging.
        nextCursor = dataResult.paging.getNextCursor();
    }

    private void onLoadError(Throwable throwable) throws Exception {
        // For a failed page, only the loading flag is reset; nothing is published to errorMessage.
        loadingState.setValue(false);
    }

    @Override
    protected void onCleared() {
        // Cancels every queued download before the view model goes away, then drops the page
        // subscription.
        downloadManager.cancelAll();
        if (disposable != null) {
            disposable.dispose();
        }
        super.onCleared();
    }

    /**
     * A null URL is ignored and the loading flag is left as it is.
     */
    public void startDownload(String url) {
        if (url != null) {
            loadingState.setValue(true);
            DownloadRequest downloadRequest = buildDownloadRequest(url, downloadListener);
            downloadManager.add(downloadRequest);
        }
    }

    private DownloadRequest buildDownloadRequest(String url, DownloadStatusListenerV1 downloadListener) {
        Uri downloadUri = Uri.parse(url);
        // The destination is the app directory path followed by a generated file name. It is kept
        // in outputUri for the completion callback.
        outputUri = Uri.parse(ListUtils.getDirectoryPath(getApplication()) + ListUtils.generateFileName());
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri);
        downloadRequest.setDestinationURI(outputUri);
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
