/*
 * Stand-in for the app-rating library, written from this app's calls alone: it counts launches
 * and the days since the first one in SharedPreferences, and shows a plain rate dialog when the
 * conditions set through the builder hold. The pressed button is reported to e.a(which).
 */
package hotchemi.android.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class a {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static a instance;
    private final SharedPreferences prefs;
    private int installDays, launchTimes, remindInterval;
    private boolean showLaterButton, alwaysShow, showNeverButton;
    private e listener;

    private a(Context context) {
        prefs = context.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
    }

    public static a a(Context context) {
        if (instance == null) {
            instance = new a(context.getApplicationContext());
        }
        return instance;
    }

    /** Days since the first launch before the dialog may show. */
    public a b(int days) {
        installDays = days;
        return this;
    }

    /** Launches before the dialog may show. */
    public a a(int times) {
        launchTimes = times;
        return this;
    }

    /** Days to wait after "Later". */
    public a c(int days) {
        remindInterval = days;
        return this;
    }

    /** Shows the "Later" button. */
    public a a(boolean show) {
        showLaterButton = show;
        return this;
    }

    /** Shows the dialog at every check, whatever the counts. */
    public a b(boolean always) {
        alwaysShow = always;
        return this;
    }

    /** Shows the "Never" button. */
    public a c(boolean show) {
        showNeverButton = show;
        return this;
    }

    public a a(e listener) {
        this.listener = listener;
        return this;
    }

    /** Counts a launch, and stores the first launch's date. */
    public void a() {
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains("first_launch")) {
            editor.putLong("first_launch", System.currentTimeMillis());
        }
        editor.putInt("launches", prefs.getInt("launches", 0) + 1).apply();
    }

    private boolean shouldShow() {
        long now = System.currentTimeMillis();
        return alwaysShow || (!prefs.getBoolean("done", false)
                && prefs.getInt("launches", 0) >= launchTimes
                && now - prefs.getLong("first_launch", now) >= installDays * DAY
                && now - prefs.getLong("remind", 0) >= remindInterval * DAY);
    }

    /** Shows the rate dialog when the conditions hold; true when it was shown. */
    public static boolean a(Activity activity) {
        if (instance == null || !instance.shouldShow()) {
            return false;
        }
        final a rate = instance;
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    rate.prefs.edit().putLong("remind", System.currentTimeMillis()).apply();
                } else {
                    rate.prefs.edit().putBoolean("done", true).apply();
                }
                if (rate.listener != null) {
                    rate.listener.a(which);
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate now", onClick);
        if (rate.showLaterButton) {
            builder.setNeutralButton("Later", onClick);
        }
        if (rate.showNeverButton) {
            builder.setNegativeButton("Never", onClick);
        }
        builder.show();
        return true;
    }
}
