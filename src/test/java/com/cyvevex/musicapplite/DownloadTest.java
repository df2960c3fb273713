/*
 * Download tests against a local HTTP server that answers every path with the path itself as the
 * body, or with 404 for paths under /missing. Each track points its stream and artwork at that
 * server. download taps the download item of the track's popup menu as a user would. The tests
 * then poll the library, because a download completes some time after the call returns.
 */
package com.cyvevex.musicapplite;

import android.widget.ListView;

import com.cyvevex.musicapplite.model.TrackObject;
import com.instadownload.musicfree.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import android.view.View;
import android.widget.PopupMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AppTestBase {

    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port; track reads it back through getAddress to
        // build URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The body is the request path, so a file fetched from "/song.mp3" is 9 bytes
                // long, which the first test checks.
                byte[] body = exchange.getRequestURI().getPath().getBytes("UTF-8");
                exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/missing") ? 404 : 200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once and frees its port before the next test.
        server.stop(0);
    }

    private TrackObject track(long id, String path) {
        TrackObject track = new TrackObject(id, "Song " + id);
        track.setStreamUrl("http://127.0.0.1:" + server.getAddress().getPort() + path);
        track.setArtworkUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/art.jpg");
        return track;
    }

    private static void download(MainActivity activity, TrackObject track) {
        // A plain new View serves as the popup anchor; the menu's listener is then called directly
        // with the download item.
        activity.showTrackMenu(new View(activity), track);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_download_song));
    }

    @Test
    public void downloadFetchesFileAndArtworkThenRecordsTheTrack() throws Exception {
        start();
        TrackObject track = track(1, "/song.mp3");
        download(activity, track);
        assertEquals("Song 1 was added to downloads", ShadowToast.getTextOfLatestToast());
        // Waits up to 200 rounds of 25 ms, about five seconds, and idles the looper each round so
        // completion work posted to the main thread can run.
        for (int i = 0; i < 200 && !activity.libraryManager.isSavedTrack(track); i++) {
            Thread.sleep(25);
            idle();
        }
        File dir = activity.libraryManager.getDownloadDirectory();
        // The file is named after the title, and the artwork goes to images/<id>.jpg under the
        // download directory; both local paths replace the URLs on the track.
        assertEquals(new File(dir, "Song 1.mp3").getAbsolutePath(), track.getPath());
        assertEquals(new File(dir, "images/1.jpg").getAbsolutePath(), track.getArtworkUrl());
        assertEquals(9, new File(track.getPath()).length());
        assertEquals(1, ((ListView) activity.findViewById(R.id.list_tracks)).getAdapter().getCount());
        // A second request for a saved track is refused with a toast.
        download(activity, track);
        assertEquals("This song is already downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void limitOfThreeAndFailedDownloadsFreeTheirPlace() throws Exception {
        start();
        for (int i = 1; i <= 3; i++) {
            // Three downloads in progress reach the limit, so a fourth one requested through the
            // menu is refused.
            activity.libraryManager.startDownload(track(i, "/song.mp3"), null);
        }
        download(activity, track(4, "/song.mp3"));
        assertEquals("You can download at most 3 songs at once", ShadowToast.getTextOfLatestToast());
        // Clearing the singletons and starting again gives a library with no downloads in flight.
        resetSingletons();
        start();
        TrackObject failing = track(5, "/missing.mp3");
        download(activity, failing);
        // Waits up to about five seconds for the failed track to be dropped.
        for (int i = 0; i < 200 && activity.libraryManager.getTrackById(5) != null; i++) {
            Thread.sleep(25);
        }
        // A 404 leaves no record and no file behind, and a new download can still be started
        // afterwards.
        assertEquals(null, activity.libraryManager.getTrackById(5));
        assertFalse(new File(activity.libraryManager.getDownloadDirectory(), "Song 5.mp3").exists());
        assertTrue(activity.libraryManager.startDownload(track(6, "/song.mp3"), null));
    }
}
