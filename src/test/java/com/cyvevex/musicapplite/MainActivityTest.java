package com.cyvevex.musicapplite;

import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.instadownload.musicfree.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {

    @Test
    public void startShowsToolbarTrackListAndFonts() {
        start();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.my_toolbar);
        assertNotNull(activity.getSupportActionBar());
        assertEquals("Music Lite", toolbar.getTitle().toString());
        ListView list = (ListView) activity.findViewById(R.id.list_tracks);
        assertEquals(0, list.getAdapter().getCount());
        assertNotNull(activity.fontBold);
        assertTrue(activity.isMainScreen);
    }
}
