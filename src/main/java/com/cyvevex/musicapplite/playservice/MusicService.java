/*
 * Runs playback commands sent as start intents. Play prepares the player controller's current
 * track, seek moves to a position and reports it, and a sleep-mode update re-arms a timer that
 * stops playback. Every outcome goes out through report as one broadcast whose "action" extra
 * names the event, prefixed with PREFIX. Play reports loading first. Then either the prepared
 * listener reports dismiss-loading and play, or the error listener or a failed setDataSource
 * reports dismiss-loading and error.
 */
package com.cyvevex.musicapplite.playservice;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.cyvevex.musicapplite.model.TrackObject;

import java.io.IOException;

import unnamed.LibraryManager;
import unnamed.Logger;
import unnamed.PlayerController;
import unnamed.SettingsPrefs;

/**
 * Plays the controller's current track, seeks, and runs the sleep timer; it reports through the
 * player broadcast that the activities' PlayerReceiver reads.
 */
public class MusicService extends Service {

    public static final String TAG = MusicService.class.getSimpleName();
    private static final String PREFIX = "super.android.instamusic.stream";
    /**
     * The handler is bound to the main looper, so the sleep task runs on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Zeroes the stored sleep time so that the setting does not outlive the timer that used it.
     */
    private final Runnable sleepTask = new Runnable() {
        @Override
        public void run() {
            PlayerController.getInstance().release();
            SettingsPrefs.setPlaying(MusicService.this, false);
            SettingsPrefs.setSleepTime(MusicService.this, 0);
            report(".action.STOP", -1);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent matches no action and falls through to the return.
        String action = intent != null ? intent.getAction() : null;
        if ((PREFIX + ".action.ACTION_PLAY").equals(action)) {
            play();
        } else if ((PREFIX + ".action.ACTION_SEEK").equals(action)) {
            int position = intent.getIntExtra("value", 0);
            PlayerController.getInstance().getMediaPlayer().seekTo(position);
            report(".action.UPDATE_POS", position);
        } else if ((PREFIX + ".action.ACTION_UPDATE_SLEEP_MODE").equals(action)) {
            handler.removeCallbacks(sleepTask);
            int minutes = SettingsPrefs.getSleepTime(this);
            if (minutes > 0) {
                // Any earlier timer is removed first, so a new setting replaces the old one, and a
                // value of 0 only cancels. For example, 30 minutes gives 30 * 60000 = 1,800,000
                // ms, and the long literal keeps the product from overflowing an int.
                handler.postDelayed(sleepTask, minutes * 60000L);
            }
        }
        // After killing the service, the system does not recreate it with a null intent.
        return START_NOT_STICKY;
    }

    private void play() {
        TrackObject track = PlayerController.getInstance().getCurrentTrack();
        if (track == null) {
            return;
        }
        report(".action.LOADING", -1);
        MediaPlayer player = PlayerController.getInstance().getMediaPlayer();
        // reset returns the player to the idle state, which setDataSource needs after an earlier
        // track.
        player.reset();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                SettingsPrefs.setPlaying(MusicService.this, true);
                report(".action.DIMISS_LOADING", -1);
                report(".action.PLAY", -1);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                report(".action.DIMISS_LOADING", -1);
                report(".action.ERROR", -1);
                // Returning true marks the error as handled, so MediaPlayer does not also call its
                // completion listener.
                return true;
            }
        });
        try {
            // Plays the file when it exists on the device, and otherwise streams the URL.
            player.setDataSource(LibraryManager.getInstance().isLocalTrack(track) ? track.getPath() : track.getStreamUrl());
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Logger.debug(TAG, "cannot play: " + e);
            report(".action.DIMISS_LOADING", -1);
            report(".action.ERROR", -1);
        }
    }

    private void report(String action, int value) {
        Intent intent = new Intent(PREFIX + ".action.ACTION_BROADCAST_PLAYER");
        intent.putExtra("action", PREFIX + action);
        // A negative value means "no value". Seek is the only caller that passes a position, so a
        // position of 0 is still sent.
        if (value >= 0) {
            intent.putExtra("value", value);
        }
        sendBroadcast(intent);
    }
}
