/*
 * Static accessors over one private SharedPreferences file named "settings", which holds a rated
 * flag, a playing flag and a sleep time in minutes. Each call looks the file up again from the
 * given context. Writes use apply, so the value shows in memory at once and is written to disk in
 * the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPrefs {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static boolean isRated(Context context) {
        return getPrefs(context).getBoolean("rated", false);
    }

    public static void setRated(Context context, boolean rated) {
        getPrefs(context).edit().putBoolean("rated", rated).apply();
    }

    public static void setPlaying(Context context, boolean playing) {
        getPrefs(context).edit().putBoolean("playing", playing).apply();
    }

    public static int getSleepTime(Context context) {
        // Defaults to 0 when nothing is stored; the sleep dialog shows 0 as "Off".
        return getPrefs(context).getInt("sleep_time", 0);
    }

    public static void setSleepTime(Context context, int minutes) {
        getPrefs(context).edit().putInt("sleep_time", minutes).apply();
    }
}
