/*
 * Tests MainActivity's dialogs and ads: the exit prompt and the double-back exit, two-button and
 * one-button dialogs, the rating prompt, the banner and interstitial ads, and the sleep timer
 * dialog. Callbacks built by count raise one slot of calls, so a test can see which callback ran
 * and how often. goOffline removes the active network so the ad code takes its offline branch.
 */
package com.cyvevex.musicapplite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.instadownload.musicfree.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.Callback;
import unnamed.SettingsPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DialogsAndAdsTest extends AppTestBase {

    /**
     * One counter per callback slot. JUnit makes a new instance for each test method, so both
     * start at 0.
     */
    private final int[] calls = new int[2];

    private Callback count(final int index) {
        return new Callback() {
            @Override
            public void onAction() {
                calls[index]++;
            }
        };
    }

    private static void goOffline() {
        // With no active network info, the app's connectivity checks see the device as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void backAsksBeforeClosing() {
        start();
        // On the main screen, the first back opens a Yes/No prompt; No keeps the activity and Yes
        // finishes it.
        back();
        clickInDialog("No");
        assertFalse(activity.isFinishing());
        back();
        clickInDialog("Yes");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesTheFullPlayer() throws InterruptedException {
        start();
        // With the full player open, back first shows a toast. A second back after more than two
        // seconds counts as a first press again, so only the third back, right after it, finishes
        // the activity.
        activity.setFullPlayerOpen(true);
        back();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100);
        back();
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void twoButtonDialogRunsOnlyThePressedSide() {
        start();
        activity.showTwoButtonDialog(R.string.title_confirm, "Sure?", R.string.title_ok, R.string.title_cancel, count(0), count(1));
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Sure?"));
        clickInDialog("Cancel");
        // Cancel runs only the negative callback: slot 1 becomes 1 and slot 0 stays 0.
        assertEquals(0, calls[0]);
        assertEquals(1, calls[1]);
        // The one-button variant runs its single callback on OK and then dismisses the dialog.
        activity.showDialog(R.string.title_confirm, "Sure?", R.string.title_ok, R.string.title_cancel, count(0));
        clickInDialog("OK");
        assertEquals(1, calls[0]);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rateDialogMarksRatedAndOpensTheStorePage() {
        start();
        // The rating prompt shows on the first start; its positive button stores rated and starts
        // the store page.
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rate.isShowing());
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(SettingsPrefs.isRated(activity));
        shadowOf(activity).getNextStartedActivity(); // the library's own store intent
        // The second started activity is a VIEW intent whose data is the app's store page.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.instadownload.musicfree", store.getDataString());
        // With rated stored, a later start shows no rating prompt; reset forgets the first dialog,
        // so its absence can be checked.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void bannerShowsOnceLoadedAndHidesOffline() {
        start();
        RelativeLayout ads = (RelativeLayout) activity.findViewById(R.id.layout_ads);
        // Once the banner has loaded, the ad layout is visible and holds the ad view as its only
        // child; offline, showBannerAd hides the layout.
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(1, ads.getChildCount());
        goOffline();
        activity.showBannerAd();
        idle();
        assertEquals(View.GONE, ads.getVisibility());
    }

    @Test
    public void interstitialCallbackRunsExactlyOnce() {
        start();
        // Online, the callback runs once after the ad attempt. Offline, the new callback still
        // runs once and the earlier one is not run again, so each counter ends at exactly 1.
        activity.showInterstitialAd(count(0));
        idle();
        assertEquals(1, calls[0]);
        goOffline();
        activity.showInterstitialAd(count(1));
        idle();
        assertEquals(1, calls[0]);
        assertEquals(1, calls[1]);
    }

    @Test
    public void sleepTimerDialogShowsAndStoresMinutes() {
        start();
        // 17 stored minutes show as "17 minutes", and 0 shows as "Off".
        SettingsPrefs.setSleepTime(activity, 17);
        activity.showSleepTimerDialog();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(root, "17 minutes"));
        clickInDialog("Done");
        SettingsPrefs.setSleepTime(activity, 0);
        activity.showSleepTimerDialog();
        root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(root, "Off"));
        // On the 200 by 200 arc, the point (200, 100) is the middle of the right edge. It maps to
        // 30 minutes, which is both stored and shown in the dialog.
        dragArc(root.findViewById(R.id.seek_sleep), 200, 100);
        assertEquals(30, SettingsPrefs.getSleepTime(activity));
        assertNotNull(find(root, "30 minutes"));
    }
}
