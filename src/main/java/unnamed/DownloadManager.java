/*
 * Downloads a track's audio and optional artwork on a new thread for each request. Each file is
 * written to a ".part" file and renamed into place, then a broadcast says the track is finished. A
 * failed audio download calls LibraryManager.cancelDownload, so the track leaves the downloads
 * under way. A failed artwork download is only logged, and the track still counts as finished. The
 * singleton keeps the application context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.cyvevex.musicapplite.model.TrackObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches tracks into the download directory off the UI thread, then sends the DOWNLOAD broadcast.
 */
public class DownloadManager {

    public static final String TAG = DownloadManager.class.getSimpleName();
    /** The broadcast's "type" when the file is in place. */
    public static final int TYPE_FINISHED = 1;
    private static DownloadManager instance;
    private final Context context;

    private DownloadManager(Context context) {
        this.context = context;
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Fetches the stream URL to "<title>.mp3" and the artwork URL, when there is one, to
     * "images/<id>.jpg"; a failed download leaves no file and frees its place.
     */
    public void addDownload(final TrackObject track) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LibraryManager library = LibraryManager.getInstance();
                File dir = library.getDownloadDirectory();
                try {
                    // The audio file is named after the title, which is the name
                    // LibraryManager.isSongDownloaded checks for.
                    fetch(track.getStreamUrl(), new File(dir, track.getTitle() + ".mp3"));
                } catch (IOException e) {
                    Logger.debug(TAG, "download failed: " + e);
                    library.cancelDownload(track.getId());
                    return;
                }
                // The artwork goes to images/<id>.jpg, the same path that
                // LibraryManager.deleteTrack removes.
                if (!StringUtils.isEmpty(track.getArtworkUrl())) {
                    try {
                        fetch(track.getArtworkUrl(), new File(new File(dir, "images"), track.getId() + ".jpg"));
                    } catch (IOException e) {
                        Logger.debug(TAG, "artwork failed: " + e);
                    }
                }
                // Sent only after the audio succeeded. It carries the track id and TYPE_FINISHED,
                // the type that MainActivity.onDownloadRequested checks for.
                Intent intent = new Intent("super.android.instamusic.stream.action.DOWNLOAD");
                intent.putExtra("KEY_SONG_ID", track.getId());
                intent.putExtra("type", TYPE_FINISHED);
                context.sendBroadcast(intent);
            }
        }).start();
    }

    private static void fetch(String url, File target) throws IOException {
        File partial = new File(target.getPath() + ".part");
        // This creates the images directory on the first artwork download. Its result is ignored,
        // so a directory that cannot be made surfaces as an IOException when the output stream is
        // opened.
        target.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status but 200 throws before the body is read, so an error response is never
            // saved as the track.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(partial);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // Both streams close even when a read or write fails, and the output closes before
                // the rename.
                out.close();
                in.close();
            }
            // Writing to ".part" and then renaming means the real name only ever holds a complete
            // file.
            if (!partial.renameTo(target)) {
                throw new IOException("cannot move " + partial + " to " + target);
            }
        } finally {
            // After a successful rename the ".part" path no longer exists and delete does nothing.
            // After a failure, delete removes the partly written file.
            partial.delete();
            connection.disconnect();
        }
    }
}
