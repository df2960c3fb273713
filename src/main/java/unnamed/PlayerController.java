/*
 * Holds process-wide playback state in one shared instance: the track list, the index of the
 * current track and a MediaPlayer made on first request. setTrackList stores its own copy of the
 * list, so later changes to the caller's list do not reach it. release stops and frees the player
 * and drops the list, and the next getMediaPlayer call then builds a fresh player. getInstance,
 * getMediaPlayer and release are synchronized; the list accessors are not.
 */
package unnamed;

import android.media.MediaPlayer;

import com.cyvevex.musicapplite.model.TrackObject;

import java.util.ArrayList;

/**
 * The current track list and index, and the one MediaPlayer.
 */
public class PlayerController {

    /**
     * Set by the first getInstance call; the tests set it back to null by reflection so each test
     * gets a new controller.
     */
    private static PlayerController instance;
    private ArrayList<TrackObject> trackList;
    private int currentIndex;
    private MediaPlayer mediaPlayer;

    public static synchronized PlayerController getInstance() {
        if (instance == null) {
            instance = new PlayerController();
        }
        return instance;
    }

    public ArrayList<TrackObject> getTrackList() {
        return trackList;
    }

    public void setTrackList(ArrayList<TrackObject> trackList, int currentIndex) {
        // The list is copied, so a null argument throws NullPointerException from the ArrayList
        // constructor.
        this.trackList = new ArrayList<>(trackList);
        this.currentIndex = currentIndex;
    }

    public TrackObject getCurrentTrack() {
        // Returns null when no list is set or the index lies outside it, for example index 3 on a
        // list of 3 tracks, or any index after release.
        return trackList != null && currentIndex >= 0 && currentIndex < trackList.size() ? trackList.get(currentIndex) : null;
    }

    /** The player, made when there is none. */
    public synchronized MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        return mediaPlayer;
    }

    /** Stops and releases the player and clears the list. */
    public synchronized void release() {
        if (mediaPlayer != null) {
            try {
                // stop throws IllegalStateException when the player was never prepared or started;
                // that is only logged, so release still runs.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                Logger.debug("PlayerController", "stop before start: " + e);
            }
            mediaPlayer.release();
            // Cleared so the next getMediaPlayer builds a new player instead of handing back a
            // released one.
            mediaPlayer = null;
        }
        trackList = null;
    }
}
