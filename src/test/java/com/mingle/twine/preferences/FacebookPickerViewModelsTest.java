/*
 * Tests the Facebook album and photo view models, built through TestGraph, against Graph endpoints
 * served by StandInServer. Each test first writes the session token into the shared preferences
 * the view models read, then creates a model and waits for its LiveData to change. The tests cover
 * paged loading, ignoring a repeated page request, downloading a picked photo into the app's
 * folder, asking for login when there is no session, and reporting a failed download.
 */
package com.mingle.twine.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.mingle.twine.StandIn;
import com.mingle.twine.TwineApplication;
import com.mingle.twine.di.TestGraph;
import com.mingle.twine.utils.ListUtils;
import com.mingle.twine.utils.facebook.FacebookHelper;
import com.mingle.twine.utils.facebook.model.Album;
import com.mingle.twine.utils.facebook.model.Photo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FacebookPickerViewModelsTest {
    private StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.server();
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.server();
    }

    /** The Facebook session's token on the phone, as the session would have stored it. */
    private static void facebookSession(String token) {
        // commit() writes synchronously, so the token is in place before the view model is built.
        // Putting null removes the key, which leaves no session.
        TwineApplication.getInstance().getSharedPreferences(FacebookHelper.SESSION_PREFS, Context.MODE_PRIVATE)
                .edit().putString(FacebookHelper.ACCESS_TOKEN, token).commit();
    }

    private static String ids(List<?> items) {
        // Every item must be an Album or a Photo. Anything that is not an Album is cast to Photo.
        return items.stream().map(i -> i instanceof Album ? ((Album) i).getId() : ((Photo) i).getId()).collect(Collectors.joining(","));
    }

    @Test
    public void albumsLoadPageByPageAndAPickedPhotoIsDownloadedToTheAppsFolder() throws Exception {
        facebookSession("fb-token-1");
        AlbumViewModel model = TestGraph.viewModel(AlbumViewModel.class);
        // The first page loads as soon as the model is created, with no explicit call needed.
        StandIn.await(() -> model.getAlbums().getValue() != null);
        assertEquals("101,102", ids(model.getAlbums().getValue()));

        model.loadMore();
        model.loadMore(); // asked again while that page loads: the page comes once
        StandIn.await(() -> model.getAlbums().getValue().size() == 3);
        // The pause and the main-looper idle give a duplicate page time to be posted, so the exact
        // list below would catch it.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("101,102,103", ids(model.getAlbums().getValue()));

        String pictureUrl = server.url() + "/graph/1004/picture";
        model.startDownload(pictureUrl);
        StandIn.await(() -> model.getDownloadIntent().getValue() != null);
        Intent picked = model.getDownloadIntent().getValue();
        // The download intent's data is a file URI, and its path points at the saved copy.
        File file = new File(picked.getData().getPath());
        assertTrue(file.getPath().startsWith(ListUtils.getDirectoryPath(TwineApplication.getInstance())));
        try (InputStream served = new URL(pictureUrl).openStream()) {
            // The picture is fetched again straight from the server, so the saved file must be
            // byte-for-byte the same.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void withoutASessionTheAlbumModelAsksForLogin() {
        facebookSession(null);
        AlbumViewModel model = TestGraph.viewModel(AlbumViewModel.class);

        // Without a token the model asks for login right away and never loads albums.
        assertEquals(FacebookHelper.PERMISSION_LOGIN, model.getPermissionRequest().getValue());
        assertNull(model.getAlbums().getValue());
    }

    @Test
    public void aFailedDownloadGivesAnErrorMessage() throws Exception {
        facebookSession("fb-token-1");
        AlbumViewModel model = TestGraph.viewModel(AlbumViewModel.class);

        model.startDownload(server.url() + "/graph/9999/picture");
        StandIn.await(() -> model.getErrorMessage().getValue() != null);

        // The server has no picture 9999. Its 404 status appears in the error text, and no intent
        // is published.
        assertTrue(model.getErrorMessage().getValue().contains("404"));
        assertNull(model.getDownloadIntent().getValue());
    }

    @Test
    public void photosOfAnAlbumLoadOnceThenPageByPage() throws Exception {
        facebookSession("fb-token-1");
        PhotoViewModel model = TestGraph.viewModel(PhotoViewModel.class);
        LiveData<List<Photo>> photos = model.getPhotos("101");
        StandIn.await(() -> photos.getValue() != null);
        assertEquals("1001,1002", ids(photos.getValue()));

        model.loadMore();
        StandIn.await(() -> photos.getValue().size() == 3);
        assertEquals("1001,1002,1003", ids(photos.getValue()));
        // Once photos are loaded, asking for another album gives back the same LiveData, so the
        // first album's list stays in place.
        assertSame(photos, model.getPhotos("102"));
    }
}
