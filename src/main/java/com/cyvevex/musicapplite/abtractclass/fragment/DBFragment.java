/*
 * Base for the app's screens hosted in an activity. Subclasses supply refreshData to reload and
 * updateData to redraw, and backToPrevious closes a screen and reveals the hidden one it covered,
 * identified through this fragment's arguments.
 */
package com.cyvevex.musicapplite.abtractclass.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Base of the app's screens inside an activity.
 */
public abstract class DBFragment extends Fragment {

    /**
     * Removes this fragment and shows again the one that was hidden for it: the last fragment in
     * the "id_fragment" container or tagged "name_fragment".
     */
    public void backToPrevious(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Bundle args = getArguments();
        // Zero and null match nothing, so a fragment without arguments is only removed and no
        // other fragment is shown again.
        int hiddenId = args != null ? args.getInt("id_fragment") : 0;
        String hiddenName = args != null ? args.getString("name_fragment") : null;
        Fragment previous = null;
        // The loop keeps the last match, so when several hidden fragments qualify, the latest one
        // in the manager's list is shown.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != this && fragment.isHidden()
                    && ((hiddenId != 0 && fragment.getId() == hiddenId) || (hiddenName != null && hiddenName.equals(fragment.getTag())))) {
                previous = fragment;
            }
        }
        android.support.v4.app.FragmentTransaction transaction = manager.beginTransaction().remove(this);
        if (previous != null) {
            transaction.show(previous);
        }
        transaction.commit();
    }

    /** Reloads the screen's data. */
    public abstract void refreshData();

    /** Redraws the screen with the data it has. */
    public abstract void updateData();
}
