/*
 * Holds the library in memory (downloaded tracks, playlists and downloads under way) and mirrors
 * the first two into library.json in the public Music directory. getInstance reads the file once.
 * Each changing method rewrites the whole file through save while holding the instance lock, so
 * changes from download threads and the UI do not interleave. A download goes through
 * startDownload, which caps the count at MAX_DOWNLOADS, then addDownloadedTrack on success or
 * cancelDownload on failure. Tracks are looked up by id through findTrack.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cyvevex.musicapplite.model.PlaylistObject;
import com.cyvevex.musicapplite.model.TrackObject;
import com.instadownload.musicfree.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The library: downloaded tracks and playlists, kept in one JSON file in the download directory,
 * and the tracks being downloaded.
 */
public class LibraryManager {

    public static final String TAG = LibraryManager.class.getSimpleName();
    /**
     * The cap counts downloadingTracks: while three are under way, a fourth startDownload is
     * refused.
     */
    public static final int MAX_DOWNLOADS = 3;
    private static final String LIBRARY_FILE = "library.json";
    private static LibraryManager instance;

    /**
     * The getters return these lists themselves rather than copies, so callers see later changes.
     */
    private final ArrayList<TrackObject> downloadedTracks = new ArrayList<>();
    /**
     * Downloads under way are kept in memory only. save never writes them, so they are not
     * restored from the file.
     */
    private final ArrayList<TrackObject> downloadingTracks = new ArrayList<>();
    private final ArrayList<PlaylistObject> playlists = new ArrayList<>();

    public static synchronized LibraryManager getInstance() {
        if (instance == null) {
            instance = new LibraryManager();
            // The file is loaded inside the synchronized getter, so no caller gets the instance
            // before it is read.
            instance.load();
        }
        return instance;
    }

    public File getDownloadDirectory() {
        // The result of mkdirs is ignored, so callers get the path even when the directory could
        // not be created.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public ArrayList<TrackObject> getDownloadedTracks() {
        return downloadedTracks;
    }

    public ArrayList<PlaylistObject> getPlaylists() {
        return playlists;
    }

    public synchronized void addPlaylist(PlaylistObject playlist) {
        playlists.add(playlist);
        save();
    }

    public synchronized void renamePlaylist(PlaylistObject playlist, String name) {
        playlist.setName(name);
        save();
    }

    public boolean isPlaylistNameExisted(String name) {
        for (PlaylistObject playlist : playlists) {
            // The comparison ignores case, so "Rock" and "rock" count as the same name.
            if (playlist.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void addTrackToPlaylist(Context context, TrackObject track, PlaylistObject playlist, boolean showMessage, Callback callback) {
        // isAdded is true when no track with this id is in the playlist yet. A duplicate leaves
        // the list and the file untouched, but still shows the message and runs the callback.
        boolean isAdded = findTrack(playlist.getListTrackObjects(), track.getId()) == null;
        if (isAdded) {
            // A clone is stored, so a later setPath or URL change on the downloaded track does not
            // reach the playlist's copy.
            playlist.getListTrackObjects().add(track.clone());
            save();
        }
        if (showMessage) {
            Toast.makeText(context, isAdded ? R.string.info_added_to_playlist : R.string.info_already_in_playlist, Toast.LENGTH_SHORT).show();
        }
        if (callback != null) {
            callback.onAction();
        }
    }

    public synchronized void removeTrackFromPlaylist(TrackObject track, PlaylistObject playlist, Callback callback) {
        // If the track is absent, findTrack gives null and remove(null) changes nothing, but the
        // file is still rewritten.
        playlist.getListTrackObjects().remove(findTrack(playlist.getListTrackObjects(), track.getId()));
        save();
        if (callback != null) {
            callback.onAction();
        }
    }

    /**
     * A track being downloaded, downloaded, or in a playlist; null when none has the id.
     */
    public synchronized TrackObject getTrackById(long id) {
        // The search goes through downloads under way, then downloaded tracks, then each playlist
        // in order. When an id appears in several places, the first one found is returned.
        TrackObject track = findTrack(downloadingTracks, id);
        if (track == null) {
            track = findTrack(downloadedTracks, id);
        }
        for (int i = 0; track == null && i < playlists.size(); i++) {
            track = findTrack(playlists.get(i).getListTrackObjects(), id);
        }
        return track;
    }

    public synchronized void addDownloadedTrack(Context context, TrackObject track) {
        // Removing earlier entries first keeps one entry per id: downloading id 7 again replaces
        // its old record instead of adding a second one.
        downloadingTracks.remove(findTrack(downloadingTracks, track.getId()));
        downloadedTracks.remove(findTrack(downloadedTracks, track.getId()));
        downloadedTracks.add(track);
        save();
    }

    public boolean isLocalTrack(TrackObject track) {
        // Both a stored path and an existing file are required, so when the file is gone,
        // MusicService streams the URL instead.
        return !StringUtils.isEmpty(track.getPath()) && new File(track.getPath()).exists();
    }

    public synchronized boolean isSavedTrack(TrackObject track) {
        return findTrack(downloadedTracks, track.getId()) != null;
    }

    public boolean isSongDownloaded(TrackObject track) {
        // The check goes by file name, not by record: any <title>.mp3 in the directory counts,
        // whether or not the library lists it.
        return new File(getDownloadDirectory(), track.getTitle() + ".mp3").exists();
    }

    public boolean canDownload() {
        return getDownloadDirectory().canWrite();
    }

    /**
     * Adds the track to the downloads under way and returns true, or runs limitCallback and
     * returns false when MAX_DOWNLOADS are already under way.
     */
    public synchronized boolean startDownload(TrackObject track, Callback limitCallback) {
        // With MAX_DOWNLOADS at 3, a list size of 0, 1 or 2 is accepted and a size of 3 is
        // refused.
        if (downloadingTracks.size() >= MAX_DOWNLOADS) {
            if (limitCallback != null) {
                limitCallback.onAction();
            }
            return false;
        }
        downloadingTracks.add(track);
        return true;
    }

    /** Drops a failed download from the downloads under way. */
    public synchronized void cancelDownload(long id) {
        downloadingTracks.remove(findTrack(downloadingTracks, id));
    }

    /**
     * The files and lists change under the lock. The callback is posted to the main thread
     * afterwards, so it can touch views.
     */
    public void deleteTrack(TrackObject track, final Callback callback) {
        synchronized (this) {
            if (!StringUtils.isEmpty(track.getPath())) {
                new File(track.getPath()).delete();
            }
            // This artwork path matches the one DownloadManager writes.
            new File(new File(getDownloadDirectory(), "images"), track.getId() + ".jpg").delete();
            downloadedTracks.remove(findTrack(downloadedTracks, track.getId()));
            // The track is also dropped from every playlist, so no playlist keeps an entry for the
            // deleted file.
            for (PlaylistObject playlist : playlists) {
                playlist.getListTrackObjects().remove(findTrack(playlist.getListTrackObjects(), track.getId()));
            }
            save();
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onAction();
                }
            });
        }
    }

    /**
     * Stops and releases the player; the library's data stays.
     */
    public void release() {
        // Delegates to the player controller and clears nothing in this class.
        PlayerController.getInstance().release();
    }

    /**
     * A linear scan that returns the first track with the id, or null. Callers pass the result to
     * remove, which then removes nothing when it is null.
     */
    private static TrackObject findTrack(ArrayList<TrackObject> tracks, long id) {
        for (TrackObject track : tracks) {
            if (track.getId() == id) {
                return track;
            }
        }
        return null;
    }

    /**
     * A missing file means an empty library. A parse error partway through is logged and keeps
     * what was read so far, for example downloads without playlists.
     */
    private void load() {
        File file = new File(getDownloadDirectory(), LIBRARY_FILE);
        if (!file.exists()) {
            return;
        }
        try {
            Scanner scanner = new Scanner(file, "UTF-8");
            // The "\A" delimiter matches only the start of the input, so next returns the whole
            // file as one token.
            JSONObject root = new JSONObject(scanner.useDelimiter("\\A").next());
            scanner.close();
            downloadedTracks.addAll(readTracks(root.getJSONArray("downloads")));
            JSONArray lists = root.getJSONArray("playlists");
            for (int i = 0; i < lists.length(); i++) {
                JSONObject item = lists.getJSONObject(i);
                PlaylistObject playlist = new PlaylistObject(item.getLong("id"), item.getString("name"));
                playlist.setListTrackObjects(readTracks(item.getJSONArray("tracks")));
                playlists.add(playlist);
            }
        } catch (IOException | JSONException e) {
            Logger.debug(TAG, "cannot read the library: " + e);
        }
    }

    private void save() {
        try {
            JSONArray lists = new JSONArray();
            for (PlaylistObject playlist : playlists) {
                lists.put(new JSONObject().put("id", playlist.getId()).put("name", playlist.getName())
                        .put("tracks", writeTracks(playlist.getListTrackObjects())));
            }
            JSONObject root = new JSONObject().put("downloads", writeTracks(downloadedTracks)).put("playlists", lists);
            // Opening the stream truncates the old file before the new JSON is written.
            FileOutputStream out = new FileOutputStream(new File(getDownloadDirectory(), LIBRARY_FILE));
            try {
                out.write(root.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException | JSONException e) {
            Logger.debug(TAG, "cannot save the library: " + e);
        }
    }

    private static ArrayList<TrackObject> readTracks(JSONArray array) throws JSONException {
        ArrayList<TrackObject> tracks = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            TrackObject track = new TrackObject(item.getLong("id"), item.getString("title"));
            // An optString fallback of null keeps absent fields null rather than turning them into
            // empty strings.
            track.setPath(item.optString("path", null));
            track.setArtworkUrl(item.optString("artwork", null));
            track.setPermalinkUrl(item.optString("permalink", null));
            track.setStreamUrl(item.optString("stream", null));
            tracks.add(track);
        }
        return tracks;
    }

    private static JSONArray writeTracks(ArrayList<TrackObject> tracks) throws JSONException {
        JSONArray array = new JSONArray();
        for (TrackObject track : tracks) {
            // org.json drops a key that is put with null, so unset fields are left out of the
            // file, and readTracks restores them as null.
            array.put(new JSONObject().put("id", track.getId()).put("title", track.getTitle())
                    .put("path", track.getPath()).put("artwork", track.getArtworkUrl())
                    .put("permalink", track.getPermalinkUrl()).put("stream", track.getStreamUrl()));
        }
        return array;
    }
}
