/*
 * Builds one SeekBar for each band of an Equalizer attached to the audio session of the player
 * controller's MediaPlayer, so dragging a bar changes that band's gain. Each bar's progress runs
 * from zero to the width of the band level range, and the level is the progress plus the range's
 * minimum. The Equalizer is created and enabled in onCreate and released in onDestroy, so it lives
 * as long as the activity.
 */
package com.cyvevex.musicapplite;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.instadownload.musicfree.R;

import unnamed.PlayerController;

/**
 * One bar a band of an equalizer on the player's audio session.
 */
public class EqualizerActivity extends DBFragmentActivity {

    private Equalizer equalizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        setupToolbar();
        setActionBarTitleRes(R.string.title_equalizer);
        equalizer = new Equalizer(0, PlayerController.getInstance().getMediaPlayer().getAudioSessionId());
        equalizer.setEnabled(true);
        short[] range = equalizer.getBandLevelRange();
        final short minLevel = range[0];
        LinearLayout layoutBands = (LinearLayout) findViewById(R.id.layout_bands);
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            final short bandIndex = band;
            SeekBar seekBar = new SeekBar(this);
            // Progress cannot be negative, so levels are shifted by the minimum: with a range of
            // -1500 to 1500 millibels the max is 3000, and a band at 0 shows progress 1500.
            seekBar.setMax(range[1] - minLevel);
            seekBar.setProgress(equalizer.getBandLevel(band) - minLevel);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // This undoes the shift. onProgressChanged also fires for setProgress calls,
                    // but the listener is attached after the first setProgress, so building the
                    // bars writes no levels back.
                    equalizer.setBandLevel(bandIndex, (short) (progress + minLevel));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            layoutBands.addView(seekBar);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        equalizer.release();
    }
}
