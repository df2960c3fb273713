/*
 * Tests the screen machinery shared through MainActivity: the toolbar, the loading dialog, toasts
 * and time formatting, the fragment stack, connectivity listeners, the URL page, tab fonts, the
 * action bar's title, shadow and colour, search, and the track list adapter. Each test starts the
 * activity fresh and checks its state through public fields and through views looked up by id.
 */
package com.cyvevex.musicapplite;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevex.musicapplite.fragment.TrackListFragment;
import com.cyvevex.musicapplite.model.TrackObject;
import com.instadownload.musicfree.R;

import unnamed.SwitchingItemAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    private Toolbar toolbar() {
        return (Toolbar) activity.findViewById(R.id.my_toolbar);
    }

    private ListView trackList() {
        return (ListView) activity.findViewById(R.id.list_tracks);
    }

    @Test
    public void startShowsToolbarEmptyTrackListAndFonts() {
        start();
        // A fresh start shows the app title and an empty track list, with fonts loaded and the
        // main screen flag set.
        assertEquals("Music Lite", toolbar().getTitle().toString());
        assertEquals(0, trackList().getAdapter().getCount());
        assertNotNull(activity.fontBold);
        assertTrue(activity.isMainScreen);
    }

    @Test
    public void loadingDialogSwapsItsMessageAndHides() {
        start();
        // The loading dialog is reused: showLoadingMessage changes its text and hideLoading
        // dismisses it.
        activity.showLoading();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.showLoadingMessage("Fetching");
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Fetching"));
        activity.hideLoading();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void toastsAndFormatTime() {
        start();
        activity.showToast(R.string.title_ok);
        assertEquals("OK", ShadowToast.getTextOfLatestToast());
        // formatTime takes seconds and gives minutes and seconds with two digits each and no hours
        // field: 3725 s is 62 min 5 s, so "62:05".
        assertEquals("00:05", activity.formatTime(5));
        assertEquals("62:05", activity.formatTime(3725));
    }

    @Test
    public void fragmentStackHidesAndBringsBack() {
        start();
        Fragment first = activity.getSupportFragmentManager().findFragmentByTag(TrackListFragment.TAG);
        // Adding a second fragment hides the one below it, so the stack holds two.
        activity.addFragmentTagged("second", R.id.container, TrackListFragment.class.getName(), R.id.container, new android.os.Bundle());
        idle();
        assertTrue(first.isHidden());
        assertEquals(2, activity.fragments.size());
        assertEquals(TrackListFragment.TAG, activity.getCurrentFragmentTag());
        // Adding a tag that is already on the stack leaves its size at 2.
        activity.addFragment("second", R.id.container, TrackListFragment.class.getName(), null, null);
        assertEquals(2, activity.fragments.size());
        // The first pop removes "second" and shows the list fragment again; popFragment returns
        // false once there is nothing left to pop.
        assertTrue(activity.popFragment(null));
        idle();
        assertFalse(first.isHidden());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("second"));
        assertTrue(activity.popFragment(null));
        assertFalse(activity.popFragment(null));
    }

    @Test
    public void connectivityListenerHearsTheOnlineState() {
        start();
        // Starts as true so the assertion proves the listener really received false.
        final boolean[] heard = {true};
        activity.registerConnectivityListener(new DBFragmentActivity.ConnectivityListener() {
            @Override
            public void onConnectivityChanged(boolean isConnected) {
                heard[0] = isConnected;
            }
        });
        shadowOf((ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The connectivity broadcast is sent by hand after the active network is removed, and the
        // looper is idled so the receiver runs.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(heard[0]);
    }

    @Test
    public void urlPageShowsTitleAndLoadsUrl() {
        start();
        activity.openUrlPage("Help", "https://example.com/help");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // ShowUrlActivity is built from the intent openUrlPage started; it must show the given
        // title and load the URL in its web view.
        ShowUrlActivity page = Robolectric.buildActivity(ShowUrlActivity.class, intent).setup().get();
        assertEquals("Help", page.getSupportActionBar().getTitle());
        assertEquals("https://example.com/help", shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void tabTypefaceReachesEveryTabText() {
        start();
        TabLayout tabs = new TabLayout(activity);
        tabs.addTab(tabs.newTab().setText("Songs"));
        // The typeface has to reach the text view inside each tab's view, which find locates here
        // by its text.
        activity.applyTabTypeface(tabs, activity.fontItalic);
        assertSame(activity.fontItalic, ((TextView) find(tabs, "Songs")).getTypeface());
    }

    @Test
    public void actionBarTitleShadowAndColour() {
        start();
        activity.setActionBarTitleRes(R.string.title_equalizer);
        assertEquals("Equalizer", toolbar().getTitle().toString());
        activity.showActionBarShadow();
        // showActionBarShadow sets the toolbar's elevation to the card_elevation dimension and
        // hideActionBarShadow sets it to 0; the 0.1 delta allows for float rounding.
        assertEquals(activity.getResources().getDimensionPixelOffset(R.dimen.card_elevation), toolbar().getElevation(), 0.1);
        activity.hideActionBarShadow();
        assertEquals(0, toolbar().getElevation(), 0.1);
        activity.setActionBarColor(0xFF00FF00);
        // The colour is applied as a ColorDrawable background, so its colour can be read back.
        assertEquals(0xFF00FF00, ((android.graphics.drawable.ColorDrawable) toolbar().getBackground()).getColor());
    }

    @Test
    public void searchSubmitClosesSearchAndFiltersTracks() {
        start();
        activity.libraryManager.addDownloadedTrack(activity, new TrackObject(1, "Blue Song"));
        activity.libraryManager.addDownloadedTrack(activity, new TrackObject(2, "Red Song"));
        activity.refreshFragments();
        MenuItem item = toolbar().getMenu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setIconified(false);
        // Submitting with true closes the search field and filters the list regardless of case, so
        // "blue" leaves only "Blue Song".
        searchView.setQuery("blue", true);
        assertTrue(searchView.isIconified());
        assertEquals(1, trackList().getAdapter().getCount());
        searchView.setIconified(false);
        // With search open, back closes the search first, without finishing the activity; the key
        // path does the same and shows no new dialog.
        activity.onBackPressed();
        assertTrue(searchView.isIconified());
        assertFalse(activity.isFinishing());
        searchView.setIconified(false);
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        back();
        assertTrue(searchView.isIconified());
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void trackListAdapterRowsAndMoreButton() {
        start();
        activity.libraryManager.addDownloadedTrack(activity, new TrackObject(1, "One"));
        activity.libraryManager.addDownloadedTrack(activity, new TrackObject(2, "Two"));
        activity.refreshFragments();
        ListAdapter adapter = trackList().getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("Two", ((TrackObject) adapter.getItem(1)).getTitle());
        // Positions outside the list on either side give null instead of throwing.
        assertNull(adapter.getItem(2));
        assertNull(adapter.getItem(-1));
        // getItemId returns the position, 1 here, while the track at that position has id 2.
        assertEquals(1, adapter.getItemId(1));
        final ViewGroup row = (ViewGroup) adapter.getView(1, null, trackList());
        assertEquals("Two", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // The row's more button opens the track popup menu.
        row.findViewById(R.id.btn_more).performClick();
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu());
        // With an empty item list, getView at position 0 still returns what buildPrimaryView
        // gives.
        SwitchingItemAdapter plain = new SwitchingItemAdapter(activity, new java.util.ArrayList<Object>()) {
            public View buildPrimaryView(int position, View convertView, ViewGroup parent) {
                return row;
            }
            public View buildSecondaryView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        };
        assertSame(row, plain.getView(0, null, trackList()));
    }
}
