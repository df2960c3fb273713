/*
 * Playback tests through MainActivity and MusicService. runService replays the service intents the
 * activity started into a single service. Robolectric's MediaPlayer shadow gets media info so that
 * a local file prepares after a set delay. The tests cover playing and seeking, a play error, the
 * sleep timer, stopping, the equalizer screen (with a shadow that supplies band levels), and how a
 * PlayerReceiver routes player broadcasts to callbacks and activity hooks, which RecordingActivity
 * records in order.
 */
package com.cyvevex.musicapplite;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.cyvevex.musicapplite.model.TrackObject;
import com.cyvevex.musicapplite.playservice.MusicService;
import com.instadownload.musicfree.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import unnamed.PlayerCallback;
import unnamed.PlayerController;
import unnamed.SettingsPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayerTest extends AppTestBase {

    /**
     * Built from the first intent and then reused, so every command reaches the same service
     * instance and its state.
     */
    private ServiceController<MusicService> service;

    /** Runs the commands the activity sent to MusicService, in one service as Android does. */
    private void runService() {
        Intent intent;
        // Drains every queued start intent in order; each one is delivered with flags 0 and start
        // id 1.
        while ((intent = shadowOf(activity).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(MusicService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        idle();
    }

    /** Starts the app with one downloaded track and taps it; it prepares in one second. */
    private MediaPlayer playTrack() throws Exception {
        start();
        TrackObject track = new TrackObject(1, "Song");
        activity.libraryManager.startDownload(track, null);
        File file = new File(activity.libraryManager.getDownloadDirectory(), "Song.mp3");
        file.createNewFile();
        // Registers the file with a 600000 ms duration and a 1000 ms preparation delay, so the
        // track prepares one second after playback is requested.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(600000, 1000));
        activity.onDownloadComplete(1);
        ListView list = (ListView) activity.findViewById(R.id.list_tracks);
        // A click on row 0 sends the play command, which runService then delivers.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        runService();
        return PlayerController.getInstance().getMediaPlayer();
    }

    @Test
    public void tappingATrackPlaysItBehindTheLoadingDialog() throws Exception {
        MediaPlayer player = playTrack();
        // The loading dialog stays up until preparation ends; one second of looper time prepares
        // and starts the media and dismisses the dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(player.isPlaying());
        // Right after the start, the position is still below one second.
        assertTrue(player.getCurrentPosition() < 1000);
        activity.seekTo(30000);
        // seekTo goes through the service, so runService has to deliver it before the position
        // reads 30000 ms.
        runService();
        assertEquals(30000, player.getCurrentPosition());
    }

    @Test
    public void aTrackThatCannotPlayReportsTheError() {
        start();
        TrackObject track = new TrackObject(2, "Gone");
        track.setStreamUrl("https://example.com/gone.mp3");
        // No media info is registered for this URL, so the player cannot prepare it; the service
        // reports the error with a toast and the loading dialog is hidden.
        PlayerController.getInstance().setTrackList(new ArrayList<>(java.util.Collections.singletonList(track)), 0);
        activity.sendServiceAction(".action.ACTION_PLAY");
        runService();
        assertEquals("This song cannot be played", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sleepTimerStopsPlaybackAndZeroCancelsIt() throws Exception {
        MediaPlayer player = playTrack();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.showSleepTimerDialog();
        View arc = ShadowDialog.getLatestDialog().findViewById(R.id.seek_sleep);
        // On the 200 by 200 arc, (126, 3) sets 5 minutes, as checked below, and (100, 0) then sets
        // 0, which cancels the timer; playback therefore continues after six minutes.
        dragArc(arc, 126, 3);
        dragArc(arc, 100, 0);
        runService();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertTrue(player.isPlaying());
        dragArc(arc, 126, 3);
        assertEquals(5, SettingsPrefs.getSleepTime(activity));
        runService();
        // Five minutes after 5 is set, the timer releases the player, drops the track list and
        // stores 0 again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(PlayerController.getInstance().getTrackList());
        assertEquals(0, SettingsPrefs.getSleepTime(activity));
    }

    @Test
    public void stopPlaybackStopsThePlayer() throws Exception {
        MediaPlayer player = playTrack();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // stopPlayback releases the player and clears the list at once, without a service command
        // being run.
        activity.stopPlayback();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(PlayerController.getInstance().getTrackList());
    }

    /** Robolectric's equalizer knows its band count only; this gives it a level range and levels. */
    @Implements(Equalizer.class)
    public static class EqualizerLevelsShadow extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // The first int of the parameter buffer, read in native byte order, says which
            // parameter is queried.
            int param = parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0);
            if (param == Equalizer.PARAM_LEVEL_RANGE) {
                // The level range is returned as two shorts, -1500 then 1500, and every band level
                // as 0; other parameters fall back to the default shadow.
                return Optional.of(ByteBuffer.wrap(AudioEffect.concatArrays(AudioEffect.shortToByteArray((short) -1500), AudioEffect.shortToByteArray((short) 1500))));
            } else if (param == Equalizer.PARAM_BAND_LEVEL) {
                return Optional.of(ByteBuffer.wrap(AudioEffect.shortToByteArray((short) 0)));
            }
            return super.getDefaultParameter(parameter);
        }
    }

    @Test
    @Config(shadows = EqualizerLevelsShadow.class)
    public void equalizerHasOneBarABandThatMovesItsLevel() throws Exception {
        start();
        activity.openEqualizer();
        // The equalizer field is private, so it is read by reflection to check the screen against
        // it.
        EqualizerActivity screen = Robolectric.buildActivity(EqualizerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        java.lang.reflect.Field field = EqualizerActivity.class.getDeclaredField("equalizer");
        field.setAccessible(true);
        Equalizer equalizer = (Equalizer) field.get(screen);
        LinearLayout bands = (LinearLayout) screen.findViewById(R.id.layout_bands);
        assertEquals(equalizer.getNumberOfBands(), bands.getChildCount());
        // A band at level 0 within -1500..1500 shows progress 1500; setting the bar to its maximum
        // sets band 1 to 1500, so progress equals the level plus 1500.
        SeekBar bar = (SeekBar) bands.getChildAt(1);
        assertEquals(1500, bar.getProgress());
        bar.setProgress(bar.getMax());
        assertEquals(1500, equalizer.getBandLevel((short) 1));
    }

    @Test
    public void playerEventsReachTheirCallbacksAndHooks() {
        start();
        RecordingActivity screen = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        String[] events = {"NEXT", "LOADING", "DIMISS_LOADING", "ERROR", "PAUSE", "STOP", "PLAY", "UPDATE_POS",
                "UPDATE_STATUS", "ACTION_FAVORITE", "ACTION_PLAYLIST", "ACTION_DELETE_SONG", "ACTION_UPDATE_WHEN_DOWNLOAD"};
        // STOP clears the controller's list, so the stopped callback prints null even though an
        // empty list was set here.
        PlayerController.getInstance().setTrackList(new ArrayList<TrackObject>(), 0);
        for (String event : events) {
            screen.sendPlayerBroadcast(".action." + event);
        }
        idle();
        // With isMainScreen false, only the nine callback entries are heard, in order. NEXT
        // reports state false, ERROR also shows the error toast, UPDATE_POS without a position
        // gives -1, and the four action events reach no hook.
        assertEquals("[state false, loading, hide, error, state false, stopped null, state true, pos -1, status]", screen.heard.toString());
        assertEquals("This song cannot be played", ShadowToast.getTextOfLatestToast());
        screen.isMainScreen = true;
        screen.heard.clear();
        for (String event : events) {
            screen.sendPlayerBroadcast(".action." + event);
        }
        Intent download = new Intent("super.android.instamusic.stream.action.DOWNLOAD");
        download.putExtra("KEY_SONG_ID", 4L).putExtra("type", 1).putExtra("bonus_data", "x");
        screen.sendBroadcast(download);
        idle();
        // With isMainScreen true, the entries from index 9 on are the hooks, in order: favourite
        // gives list -1, playlist gives list 9, delete song gives song 11 -1, update-when-download
        // gives list 10, and the download broadcast gives its id, type and extra data.
        assertEquals("list -1, list 9, song 11 -1, list 10, download 4 1 x", screen.heard.subList(9, 14).toString().replaceAll("[\\[\\]]", ""));
    }

    /** A screen that records what its PlayerReceiver hands on. */
    public static class RecordingActivity extends DBFragmentActivity {
        final List<String> heard = new ArrayList<>();

        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            registerPlayerReceiver(new PlayerCallback() {
                @Override
                public void onPlayStateChanged(boolean isPlaying) {
                    heard.add("state " + isPlaying);
                }

                @Override
                public void onShowLoading() {
                    heard.add("loading");
                }

                @Override
                public void onHideLoading() {
                    heard.add("hide");
                }

                @Override
                public void onPlayError() {
                    heard.add("error");
                }

                @Override
                public void onPlayerStopped() {
                    // Reads the controller's list when the callback fires, which shows whether
                    // STOP has already cleared it.
                    heard.add("stopped " + PlayerController.getInstance().getTrackList());
                }

                @Override
                public void onUpdatePosition(int position) {
                    heard.add("pos " + position);
                }

                @Override
                public void onUpdateStatus() {
                    heard.add("status");
                }
            });
        }

        @Override
        public void onSongListUpdated(int action) {
            heard.add("list " + action);
        }

        @Override
        public void onSongUpdated(int action, long songId) {
            heard.add("song " + action + " " + songId);
        }

        @Override
        public void onDownloadRequested(long id, int action, String more) {
            heard.add("download " + id + " " + action + " " + more);
        }
    }
}
