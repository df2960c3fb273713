/*
 * Tests the local library through MainActivity: creating and renaming playlists, adding tracks to
 * them, recording finished downloads, the actions of the track popup menu, and reloading
 * everything into a fresh LibraryManager. downloaded fakes a finished download by registering the
 * track, creating the expected empty file and calling onDownloadComplete. Dialogs and popup menus
 * are driven through the base class helpers and the popup's click listener.
 */
package com.cyvevex.musicapplite;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.cyvevex.musicapplite.model.PlaylistObject;
import com.cyvevex.musicapplite.model.TrackObject;
import com.instadownload.musicfree.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import unnamed.LibraryManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LibraryTest extends AppTestBase {

    private static TrackObject track(long id, String title) {
        TrackObject track = new TrackObject(id, title);
        // The permalink is what gets shared after the title for a track that is not on disk.
        track.setPermalinkUrl("https://example.com/" + id);
        return track;
    }

    /** A track whose download has finished, as onDownloadComplete records it. */
    private TrackObject downloaded(long id, String title) throws IOException {
        TrackObject track = track(id, title);
        activity.libraryManager.startDownload(track, null);
        // The file has to exist before onDownloadComplete; without it the track is not recorded,
        // as the Missing case below shows.
        new File(activity.libraryManager.getDownloadDirectory(), title + ".mp3").createNewFile();
        activity.onDownloadComplete(id);
        return track;
    }

    /**
     * Reads the name field of the newest dialog, so it works only while the playlist dialog is the
     * latest one.
     */
    private static EditText nameField() {
        return (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ed_name);
    }

    private void createPlaylist(String name) {
        // false opens the dialog in create mode, whose confirm button reads "Create".
        activity.showPlaylistEditDialog(false, null, null);
        nameField().setText(name);
        clickInDialog("Create");
    }

    private Menu menu(TrackObject track, PlaylistObject playlist) {
        // A null playlist shows the menu as for the library list; a playlist shows it as for that
        // playlist.
        activity.showTrackMenuForPlaylist(new View(activity), track, playlist);
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    private static void pick(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the listener directly with the item rather than through a shown popup, then idles
        // the looper for posted work.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void pickerCreatesAPlaylistThenAddsEachTrackOnce() {
        start();
        activity.showPlaylistPicker(track(1, "One"), null);
        // Creating a playlist from the picker also adds the track the picker was opened for, so
        // the new playlist Mix starts with one track.
        clickInDialog("Create new playlist");
        nameField().setText("Mix");
        clickInDialog("Create");
        PlaylistObject mix = activity.libraryManager.getPlaylists().get(0);
        assertEquals("Mix", mix.getName());
        assertEquals(1, mix.getListTrackObjects().size());
        activity.showPlaylistPicker(track(2, "Two"), null);
        clickInDialog("Mix");
        assertEquals("Added to the playlist", toast());
        activity.showPlaylistPicker(track(2, "Two"), null);
        // The second attempt passes a new object with the same id 2 and is refused, so the count
        // stays at 2.
        clickInDialog("Mix");
        assertEquals("This song is already in the playlist", toast());
        assertEquals(2, mix.getListTrackObjects().size());
    }

    @Test
    public void playlistNameChecksRenameAndRestart() {
        start();
        // An empty name is refused with a toast and creates nothing; a name already in use is
        // refused too, so only one playlist exists.
        createPlaylist("");
        assertEquals("Please enter a playlist name", toast());
        createPlaylist("Mix");
        createPlaylist("Mix");
        assertEquals("This playlist name is already in use", toast());
        assertEquals(1, activity.libraryManager.getPlaylists().size());
        PlaylistObject mix = activity.libraryManager.getPlaylists().get(0);
        // true opens rename mode for mix; the keyboard's Done action commits the new name without
        // a button press.
        activity.showPlaylistEditDialog(true, mix, null);
        nameField().setText("Road");
        nameField().onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Road", mix.getName());
    }

    @Test
    public void downloadCompleteRecordsFileAndArtworkAndSurvivesRestart() throws Exception {
        start();
        // The artwork is looked up as images/<id>.jpg; the file is created before completion so
        // the track's artwork points at it.
        File images = new File(activity.libraryManager.getDownloadDirectory(), "images");
        images.mkdirs();
        new File(images, "5.jpg").createNewFile();
        TrackObject track = downloaded(5, "Song");
        assertTrue(track.getPath().endsWith("Song.mp3"));
        assertEquals(new File(images, "5.jpg").getAbsolutePath(), track.getArtworkUrl());
        assertEquals(1, ((ListView) activity.findViewById(R.id.list_tracks)).getAdapter().getCount());
        // A download whose file was never created is not recorded as saved.
        activity.libraryManager.startDownload(track(6, "Missing"), null);
        activity.onDownloadComplete(6);
        assertFalse(activity.libraryManager.isSavedTrack(track(6, "Missing")));
        createPlaylist("Mix");
        // Clearing the singletons makes getInstance build a new LibraryManager, which reads back
        // the stored track and playlist.
        resetSingletons();
        LibraryManager reread = LibraryManager.getInstance();
        assertTrue(reread.isSavedTrack(track));
        assertEquals("Mix", reread.getPlaylists().get(0).getName());
    }

    @Test
    public void trackMenuShowsTheRightActions() throws Exception {
        start();
        // For an online track outside any playlist, download, share and add to playlist are shown,
        // while remove and delete are hidden.
        Menu menu = menu(track(1, "One"), null);
        assertTrue(menu.findItem(R.id.action_download_song).isVisible());
        assertTrue(menu.findItem(R.id.action_share).isVisible());
        assertTrue(menu.findItem(R.id.action_add_playlist).isVisible());
        assertFalse(menu.findItem(R.id.action_remove_from_playlist).isVisible());
        assertFalse(menu.findItem(R.id.action_delete_song).isVisible());
        // For a downloaded track shown inside a playlist, every item's visibility is the reverse.
        menu = menu(downloaded(2, "Two"), new PlaylistObject(3, "Mix"));
        assertFalse(menu.findItem(R.id.action_download_song).isVisible());
        assertFalse(menu.findItem(R.id.action_share).isVisible());
        assertFalse(menu.findItem(R.id.action_add_playlist).isVisible());
        assertTrue(menu.findItem(R.id.action_remove_from_playlist).isVisible());
        assertTrue(menu.findItem(R.id.action_delete_song).isVisible());
    }

    @Test
    public void trackMenuSharesAndAddsToPlaylist() throws Exception {
        start();
        menu(track(1, "One"), null);
        pick(R.id.action_share);
        // The started intent carries the share intent in EXTRA_INTENT, as a chooser does. An
        // online track sends its title and permalink joined by a newline.
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("One\nhttps://example.com/1", sent.getStringExtra(Intent.EXTRA_TEXT));
        TrackObject local = downloaded(2, "Two");
        activity.shareTrack(local);
        sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A downloaded track is shared as a stream of its file's URI instead.
        assertEquals(Uri.fromFile(new File(local.getPath())), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        menu(track(1, "One"), null);
        pick(R.id.action_add_playlist);
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Create new playlist"));
    }

    @Test
    public void trackMenuRemovesFromPlaylistAndDeletes() throws Exception {
        start();
        TrackObject track = downloaded(2, "Two");
        createPlaylist("Mix");
        PlaylistObject mix = activity.libraryManager.getPlaylists().get(0);
        // Added directly through the library manager so the remove item has something to act on.
        activity.libraryManager.addTrackToPlaylist(activity, track, mix, false, null);
        menu(track, mix);
        pick(R.id.action_remove_from_playlist);
        assertEquals(0, mix.getListTrackObjects().size());
        menu(track, null);
        pick(R.id.action_delete_song);
        // Delete asks for confirmation; OK removes the file, the saved record and the row in the
        // track list.
        clickInDialog("OK");
        assertEquals("The song was deleted", toast());
        assertFalse(new File(track.getPath()).exists());
        assertFalse(activity.libraryManager.isSavedTrack(track));
        assertEquals(0, ((ListView) activity.findViewById(R.id.list_tracks)).getAdapter().getCount());
    }
}
