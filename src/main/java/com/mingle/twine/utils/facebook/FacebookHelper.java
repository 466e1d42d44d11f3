package com.mingle.twine.utils.facebook;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.mingle.twine.TwineApplication;
import com.mingle.twine.data.ApiRepository;
import com.mingle.twine.net.config.ApiConstants;
import com.mingle.twine.utils.facebook.model.Album;
import com.mingle.twine.utils.facebook.model.Photo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;
import retrofit2.HttpException;

/**
 * The user's Facebook albums and photos, read from the Graph API with the Facebook session's access
 * token, which is kept on the phone. Facebook's own sign-in is not part of this app: without a token
 * the caller asks for PERMISSION_LOGIN.
 */
public class FacebookHelper {
    /** The Graph API address, a setting; by default the app server's /graph on this machine. */
    public static final String GRAPH_URL = System.getProperty("twine.graph_url", ApiConstants.BASE_URL + "/graph");
    /**
     * Asked for by callers when isLoggedIn() is false.
     */
    public static final List<String> PERMISSION_LOGIN = Collections.unmodifiableList(Arrays.asList("public_profile", "user_photos"));
    /** Where the session's token is kept on the phone. */
    public static final String SESSION_PREFS = "facebook_session";
    public static final String ACCESS_TOKEN = "access_token";

    private final Context context;

    public interface FbDataCallback<T> {
        void onSuccess(List<T> data, String nextCursor);

        void onStart();

        void onError(String msg);
    }

    public FacebookHelper(Context context) {
        // Holds only the application context, so the helper does not keep an Activity alive.
        this.context = context.getApplicationContext();
    }

    private String getAccessToken() {
        // Returns null when no token has been stored.
        return context.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE).getString(ACCESS_TOKEN, null);
    }

    public boolean isLoggedIn() {
        // An empty stored token counts as logged out, the same as a missing one.
        return !TextUtils.isEmpty(getAccessToken());
    }

    public void fetchAlbums(FbDataCallback<Album> callback) {
        fetch(ApiRepository.getInstance().getAlbumsPage(graphUrl("me/albums", "id,name")), callback);
    }

    public void fetchPhotos(String albumId, FbDataCallback<Photo> callback) {
        // The album id becomes a path segment, so it is encoded.
        fetch(ApiRepository.getInstance().getPhotosPage(graphUrl(Uri.encode(albumId) + "/photos", "id,picture")), callback);
    }

    private String graphUrl(String path, String fields) {
        // The fields and the token go in the query, each encoded as a query value.
        return GRAPH_URL + "/" + path + "?fields=" + Uri.encode(fields) + "&access_token=" + Uri.encode(getAccessToken());
    }

    private <T> void fetch(Single<Utils.DataResult<T>> page, FbDataCallback<T> callback) {
        // Called before subscribing, so onStart always comes before onSuccess or onError.
        callback.onStart();
        // No schedulers are applied here, so the callbacks run on whatever thread the Single emits
        // on. A page without paging gives a null cursor.
        page.subscribe(result -> callback.onSuccess(result.data, result.paging != null ? result.paging.getNextCursor() : null),
                error -> callback.onError(errorMessage(error)));
    }

    private static String errorMessage(Throwable error) {
        // An HTTP error with a response shows the server's error body message. Any other failure
        // shows the exception's own message, which may be null.
        if (error instanceof HttpException && ((HttpException) error).response() != null) {
            return TwineApplication.getInstance().getRetrofitHelper().getErrorMessage(((HttpException) error).response().errorBody());
        }
        return error.getMessage();
    }
}
