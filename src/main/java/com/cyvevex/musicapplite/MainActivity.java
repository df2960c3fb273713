/*
 * Hosts the track list fragment as the start screen, turns player broadcasts into fragment updates
 * and the loading indicator, and sends search text to the list's filter. The player receiver is
 * registered before the fragment is added. The options menu opens the sleep timer and the
 * equalizer. Library events from the base activity refresh the fragments, and a finished download
 * is handed to onDownloadComplete.
 */
package com.cyvevex.musicapplite;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.cyvevex.musicapplite.fragment.TrackListFragment;
import com.instadownload.musicfree.R;

import unnamed.DownloadManager;
import unnamed.PlayerCallback;
import unnamed.SearchCallback;

/**
 * The start: the downloaded tracks, the player events, the banner and the rate dialog.
 */
public class MainActivity extends DBFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar();
        isMainScreen = true;
        initFragmentList();
        registerPlayerReceiver(new PlayerCallback() {
            @Override
            public void onPlayStateChanged(boolean isPlaying) {
                updateFragments();
            }

            @Override
            public void onShowLoading() {
                showLoading();
            }

            @Override
            public void onHideLoading() {
                hideLoading();
            }

            // An error only clears the loading indicator and leaves the fragments as they were.
            @Override
            public void onPlayError() {
                hideLoading();
            }

            @Override
            public void onPlayerStopped() {
                updateFragments();
            }

            // Position ticks are ignored here because the track list shows no playback progress.
            @Override
            public void onUpdatePosition(int position) {

            }

            @Override
            public void onUpdateStatus() {
                updateFragments();
            }
        });
        showBannerAd();
        showRateDialog();
        // The fragment is tagged with TrackListFragment.TAG so that getTrackList can find it again
        // through the fragment manager.
        addFragment(TrackListFragment.TAG, R.id.container, TrackListFragment.class.getName(), null, new Bundle());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Both submitting and typing set the filter, so the list narrows with each keystroke.
        // Closing the search sets the filter back to null.
        setupSearchView(menu, R.id.action_search, new SearchCallback() {
            @Override
            public void onSearchSubmit(String query) {
                getTrackList().setFilter(query);
            }

            @Override
            public void onSearchTextChange(String newText) {
                getTrackList().setFilter(newText);
            }

            @Override
            public void onSearchOpened() {

            }

            @Override
            public void onSearchClosed() {
                getTrackList().setFilter(null);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sleep_mode) {
            showSleepTimerDialog();
            return true;
        } else if (item.getItemId() == R.id.action_equalizer) {
            openEqualizer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns null when no fragment with this tag is attached to the activity's support fragment
     * manager.
     */
    private TrackListFragment getTrackList() {
        return (TrackListFragment) getSupportFragmentManager().findFragmentByTag(TrackListFragment.TAG);
    }

    @Override
    public void onSongListUpdated(int action) {
        refreshFragments();
    }

    @Override
    public void onSongUpdated(int action, long songId) {
        refreshFragments();
    }

    /**
     * Only the finished type is acted on. Other download events are ignored here.
     */
    @Override
    public void onDownloadRequested(long id, int action, String more) {
        if (action == DownloadManager.TYPE_FINISHED) {
            onDownloadComplete(id);
        }
    }
}
