/*
 * Base for the app's Robolectric tests. Before each test it clears static singletons by
 * reflection. start then builds MainActivity through its full lifecycle and drains the main
 * looper. The helpers act as a user would: back sends a back key press, clickInDialog finds a text
 * in the newest dialog and clicks it, dragArc taps a view at a point, and find searches a view
 * tree depth first. clickInDialog idles the looper before and after, so posted work has run before
 * a test asserts.
 */
package com.cyvevex.musicapplite;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts MainActivity as the launcher does, with the singletons of an earlier test dropped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected MainActivity activity;

    /**
     * Static fields outlive a test in the same JVM, so each is set back to null and the next
     * getInstance call builds a fresh object. AppRate keeps its instance in a field named
     * singleton; the other classes use instance.
     */
    @Before
    public void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{unnamed.LibraryManager.class, unnamed.PlayerController.class,
                unnamed.DownloadManager.class, hotchemi.android.rate.AppRate.class}) {
            Field field = type.getDeclaredField(type == hotchemi.android.rate.AppRate.class ? "singleton" : "instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    protected MainActivity start() {
        // setup runs create, start and resume and makes the activity visible; idle then runs
        // whatever those steps posted to the main looper.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected void back() {
        // Calls onKeyDown directly with a key-down event only; no key-up is sent.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Clicks the view showing the given text in the newest dialog, or the list row holding it. */
    protected static void clickInDialog(String text) {
        // Idling first lets a dialog posted by the previous step appear before the lookup.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no '" + text + "' in the dialog", view);
        // Climbs from the matched text view to the nearest clickable ancestor. It stops early at a
        // view whose parent is an AdapterView, because such a row is clicked through its list with
        // performItemClick.
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.isClickable()) {
            view.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            // The row's position comes from the list; the item id is passed as 0.
            list.performItemClick(view, list.getPositionForView(view), 0);
        }
        idle();
    }

    /** Drags the sleep timer's arc, laid out as 200 x 200, to the point (x, y). */
    protected static void dragArc(View arc, float x, float y) {
        // Gives the view a fixed 200 by 200 frame, so the touch coordinates land on known points
        // of the arc even when the dialog was never laid out.
        arc.layout(0, 0, 200, 200);
        // A down and then an up at the same point, both at time 0, act as a single tap at (x, y).
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    protected static View find(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text matches by its
        // characters. The view is checked before its children, so the first match in depth-first
        // order is returned, or null when there is none.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
