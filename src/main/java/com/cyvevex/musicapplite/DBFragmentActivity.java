/*
 * Supplies shared behavior for the app's screens: fonts, dialogs, ads, toolbar and search setup, a
 * hand-kept list of added fragments, and a bridge to the music playback service. Commands go to
 * MusicService as started-service intents whose action is a fixed prefix plus a short suffix, and
 * player broadcasts come back into PlayerReceiver, which turns them into PlayerCallback calls or
 * into the onSongListUpdated, onSongUpdated and onDownloadRequested hooks. Track menus, playlist
 * dialogs and downloads work through the LibraryManager singleton fetched in onCreate. The fonts
 * and the loading dialog are built in onCreate, fragment tracking needs initFragmentList first,
 * and both receivers are registered on request and unregistered in onDestroy.
 */
package com.cyvevex.musicapplite;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.instadownload.musicfree.R;
import com.nostra13.universalimageloader.utils.L;
import com.triggertrap.seekarc.SeekArc;
import com.cyvevex.musicapplite.abtractclass.fragment.DBFragment;
import com.cyvevex.musicapplite.model.PlaylistObject;
import com.cyvevex.musicapplite.model.TrackObject;
import com.cyvevex.musicapplite.playservice.MusicService;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.File;
import java.util.ArrayList;

import unnamed.ActivityCallback;
import unnamed.PlayerController;
import unnamed.LibraryManager;
import unnamed.DownloadManager;
import unnamed.PlayerCallback;
import unnamed.SearchCallback;
import unnamed.SettingsPrefs;
import unnamed.Callback;
import unnamed.DeviceUtils;
import unnamed.Logger;
import unnamed.ScreenUtils;
import unnamed.IntentUtils;
import unnamed.StringUtils;

/**
 * The hooks onSongListUpdated, onSongUpdated and onDownloadRequested have empty bodies here, so
 * every event this class routes to them does nothing unless a subclass overrides them.
 */
public class DBFragmentActivity extends AppCompatActivity implements ActivityCallback {


    public static final String TAG = DBFragmentActivity.class.getSimpleName();
    /**
     * Loaded once in onCreate from the app's assets and reused by every dialog, toast-free text
     * view and tab helper below; any of them used before onCreate would get null.
     */
    public Typeface fontRegular,fontLight,fontBold,fontItalic;
    /**
     * Fragments added through commitFragment, in the order they were added; stays null until
     * initFragmentList runs, and while null nothing is tracked and popFragment returns false.
     */
    public ArrayList<Fragment>fragments;
    /**
     * Together with lastBackPressTime this drives the press-twice-to-exit rule in handleBackPress.
     */
    private int exitPressCount;
    private long lastBackPressTime;
    private RelativeLayout adContainer;
    public SearchView searchView;
    /**
     * Chooses how list changes are announced: when true the activity updates itself via
     * onSongListUpdated, otherwise it sends a player broadcast for the main screen to pick up.
     */
    public boolean isMainScreen;
    private InterstitialAd interstitialAd;
    private AdView adView;
    private Dialog progressDialog;
    /**
     * Stays 0 for both when ScreenUtils gives null or an array whose length is not 2.
     */
    private int screenHeight,screenWidth;
    /**
     * Set from outside through setFullPlayerOpen; onKeyDown reads it to choose between the exit
     * dialog and the double-press rule.
     */
    private boolean isFullPlayerOpen;
    private PlayerReceiver playerReceiver;
    private PlayerCallback playerCallback;
    private ConnectivityListener connectivityListener;
    private ConnectivityReceiver connectivityReceiver;
    public LibraryManager libraryManager;
    /**
     * Shared between showPlaylistPicker and its dialog callbacks; rebuilt on each picker call and
     * cleared to null when an item is picked or the cancel button is pressed.
     */
    private String[]playlistNames;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fonts must be created before initProgressDialog, which applies fontLight to the
        // dialog's message view.
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        fontRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        fontLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        fontBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        fontItalic = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Italic.ttf");
        initProgressDialog();
        libraryManager = LibraryManager.getInstance();
        // ScreenUtils returns the size as width first, then height.
        int []arr = ScreenUtils.getScreenSize(this);
        if(arr!=null){
            if(arr.length==2){
                screenWidth = arr[0];
                screenHeight = arr[1];
            }
        }
        // Turns off the image loader library's own logging for the whole process.
        L.disableLogging();

    }




    /**
     * Called with the id of a finished download; the track only gets its local path and joins the
     * downloaded list when the file exists where this method expects it.
     */
    public void onDownloadComplete(long id) {
        TrackObject object = libraryManager.getTrackById(id);
        if(object!=null){
            // The file name is the track title plus ".mp3", so for title "Song" the method looks
            // for Song.mp3 directly inside the download directory.
            String fileName = object.getTitle()+".mp3";
            File location = libraryManager.getDownloadDirectory();
            File file = new File(location,fileName);
            if(file.exists() && file.isFile()){
                object.setPath(file.getAbsolutePath());
                // Artwork is looked up in an "images" subfolder, created on first use, under the
                // name id plus ".jpg", so track 42 maps to images/42.jpg.
                location = new File(location,"images");
                if(!location.exists()){
                    location.mkdirs();
                }
                file = new File(location,object.getId()+".jpg");
                // When no artwork file exists, the artwork URL keeps whatever value it had.
                if(file.exists() && file.isFile()){
                    object.setArtworkUrl(file.getAbsolutePath());
                }
                libraryManager.addDownloadedTrack(this,object);
                // Code 10 is the same value used after starting a download and on the
                // ACTION_UPDATE_WHEN_DOWNLOAD broadcast, so all three refreshes take one path.
                onSongListUpdated(10);
            }
        }
    }

    /**
     * Does nothing once the rated flag is stored; otherwise sets up the rating prompt and lets the
     * library decide whether to show it now.
     */
    public void showRateDialog(){
        if(!SettingsPrefs.isRated(this)){
            // Zero install days, one launch and a one-day remind interval let the library's
            // conditions pass almost at once, and no "never" button is offered, so only rating
            // stops the prompt.
            AppRate.with(this)
                    .setInstallDays(0)
                    .setLaunchTimes(1)
                    .setRemindInterval(1)
                    .setShowLaterButton(true)
                    .setShowNeverButton(false)
                    .setDebug(false)
                    .setOnClickButtonListener(new OnClickButtonListener() {

                        @Override
                        public void onClickButton(int which) {
                            // Only the positive button stores the rated flag and opens this
                            // package's store page; the later button leaves the flag unset so the
                            // prompt can come back.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                SettingsPrefs.setRated(DBFragmentActivity.this, true);
                                IntentUtils.openUrl(DBFragmentActivity.this,String.format("https://play.google.com/store/apps/details?id=%1$s",getPackageName()));
                            }
                        }
                    })
                    .monitor();
            AppRate.showRateDialogIfMeetsConditions(this);
        }
    }

    /**
     * Needs the current layout to contain the ads container, so it must run after the content view
     * is set.
     */
    public void showBannerAd(){
        adContainer = (RelativeLayout)findViewById(R.id.layout_ads);
        if(DeviceUtils.isOnline(this) && adContainer!=null){
            adView = new AdView(this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
            adContainer.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdLoaded(Ad ad) {
                    Logger.debug(TAG,"===========>Add loaded");
                    showAdContainer();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });
            // The container is hidden right after the load starts and is only made visible again
            // by onAdLoaded, so no empty gap shows while the banner loads or if it fails.
            adView.loadAd();
            hideAdContainer();
        }else{
            hideAdContainer();
        }
    }

    /**
     * Runs the callback after the ad is dismissed, after a load error, or at once when the device
     * is offline, so the caller's next step does not depend on the ad appearing.
     */
    public void showInterstitialAd(final Callback callback){
        if(DeviceUtils.isOnline(this)){
            interstitialAd = new InterstitialAd(this, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    // The ad is shown as soon as it finishes loading rather than kept for later.
                    interstitialAd.show();
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    if(callback!=null){
                        callback.onAction();
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    if(callback!=null){
                        callback.onAction();
                    }
                }
            });
            interstitialAd.loadAd();
        }else{
            if(callback!=null){
                callback.onAction();
            }
        }
    }

    /**
     * Both visibility helpers use adContainer as set by showBannerAd, so they need that method to
     * have run first.
     */
    public void showAdContainer(){
        adContainer.setVisibility(View.VISIBLE);
    }

    public void hideAdContainer(){
        adContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered and its field nulled so a later register call would build
        // and register a fresh one.
        if(playerReceiver!=null){
            unregisterReceiver(playerReceiver);
            playerReceiver = null;
        }
        if(connectivityReceiver!=null){
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // BACK is always consumed here. An open search is closed first. Otherwise, without the full
        // player the exit dialog appears, and with it the double-press rule applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(searchView!=null && !searchView.isIconified()){
                closeSearch();
            }else if(!isFullPlayerOpen){
                showExitConfirm();
            }else{
                handleBackPress();
            }
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        // Keys other than BACK fall through to the default handling and its result.
        return consumed;
    }

    public void setFullPlayerOpen(boolean fullPlayerOpen) {
        isFullPlayerOpen = fullPlayerOpen;
    }

    /**
     * First press records the time, shows the hint toast and sets the count to 1; a second press
     * within 2000 ms stops playback and closes the activity.
     */
    private void handleBackPress(){
        if(exitPressCount>=1){
            // Example: presses at t=0 and t=1500 ms close the activity; presses at t=0 and t=2500
            // ms reset the count, so the second press only restarts the two-second window with a
            // new toast.
            if((System.currentTimeMillis() - lastBackPressTime)<=2000){
                stopPlayback();
                finish();
                return;
            }else{
                exitPressCount = 0;
            }
        }
        lastBackPressTime = System.currentTimeMillis();
        showToast(R.string.info_press_again_to_exit);
        exitPressCount++;
    }

    /**
     * Builds a themed two-button dialog without showing it; an icon value of -1 means no icon, and
     * either callback may be null.
     */
    public MaterialDialog buildDialog(int icon, int title, int positiveBtn, int negativeBtn, String message, final Callback positiveCallback, final Callback negativeCallback){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(title);
        if(icon!=-1){
            builder.iconRes(icon);
        }
        builder.content(message);
        builder.backgroundColor(getResources().getColor(R.color.white));
        builder.titleColor(getResources().getColor(R.color.colorPrimary));
        builder.contentColor(getResources().getColor(R.color.black_text));
        builder.positiveColor(getResources().getColor(R.color.colorAccent));
        builder.negativeColor(getResources().getColor(R.color.black_text));
        builder.negativeText(negativeBtn);
        builder.positiveText(positiveBtn);
        builder.cancelable(true);
        // Bold is used for the title and light for the content and buttons.
        builder.typeface(fontBold, fontLight);
        builder.callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                if(positiveCallback!=null){
                    positiveCallback.onAction();
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
                if(negativeCallback!=null){
                    negativeCallback.onAction();
                }
            }
        });
        return builder.build();
    }

    public void showDialog(int title, String message, int positiveBtn, int negativeBtn, final Callback callback){
        // Passes no negative callback, so the negative button only closes the dialog.
        MaterialDialog dialog = buildDialog(-1,title,positiveBtn,negativeBtn,message,callback,null);
        dialog.show();
    }
    public void showTwoButtonDialog(int title, String message, int positiveBtn,
                                    int negativeBtn, final Callback callbackYes,final Callback callbackNo) {
        MaterialDialog dialog = buildDialog(-1,title, positiveBtn, negativeBtn,message,callbackYes,callbackNo);
        dialog.show();
    }

    /**
     * Confirming stops playback and closes the activity; the empty negative callback just lets the
     * dialog close.
     */
    public void showExitConfirm(){
        buildDialog(R.drawable.ic_launcher,R.string.title_confirm,R.string.title_yes,R.string.title_no,getString(R.string.info_close_app), new Callback() {
            @Override
            public void onAction() {
                stopPlayback();
                finish();
            }
        }, new Callback() {
            @Override
            public void onAction() {

            }
        }).show();
    }

    /**
     * A single reusable loading dialog; it cannot be cancelled by touch and its key listener
     * swallows BACK, so only hideLoading closes it.
     */
    private void initProgressDialog() {
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.item_progress_bar);
        TextView tvMessage = (TextView) progressDialog.findViewById(R.id.tv_message);
        tvMessage.setTypeface(fontLight);
        progressDialog.setCancelable(false);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for BACK marks the key as handled so the dialog stays open; other
                // keys pass through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    public void showLoading() {
        showLoadingMessageRes(R.string.info_loading);
    }

    public void showLoadingMessageRes(int stringID) {
        showLoadingMessage(getString(stringID));
    }

    /**
     * Updates the message even when the dialog is already visible, and calls show only when it is
     * not, so repeated calls just change the text.
     */
    public void showLoadingMessage(String message) {
        if (progressDialog != null) {
            TextView tvMessage = (TextView) progressDialog.findViewById(R.id.tv_message);
            tvMessage.setText(message);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Safe to call when the dialog is not showing; dismiss on a hidden dialog has no visible
     * effect.
     */
    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void showToast(int strRes) {
        showToastMessage(getString(strRes));
    }

    public void showToastMessage(String message){
        Toast.makeText(DBFragmentActivity.this,message,Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears the stored playing flag and releases the library manager's resources; both exit paths
     * call this before finish.
     */
    public void stopPlayback(){
        SettingsPrefs.setPlaying(this,false);
        libraryManager.release();
    }

    /**
     * Must be called before fragments are added for them to be tracked; calling it again drops the
     * tracked list without touching the fragment manager.
     */
    public void initFragmentList(){
        fragments = new ArrayList<>();
    }

    /**
     * Null fragments are ignored, and nothing is recorded while the list has not been created.
     */
    public void addFragmentToStack(Fragment fragment){
        if(fragment!=null){
            if(fragments!=null){
                synchronized (fragments){
                    fragments.add(fragment);
                }
            }
        }
    }

    /**
     * Example: 125 seconds gives minutes 2 and seconds 5, padded to "02:05"; minutes are not
     * wrapped into hours, so 3725 seconds gives "62:05".
     */
    public String formatTime(long seconds) {
        String minuteStr = String.valueOf((int) (seconds / 60));
        String secondStr = String.valueOf((int) (seconds % 60));

        if (minuteStr.length() < 2) {
            minuteStr = "0" + minuteStr;
        }
        if (secondStr.length() < 2) {
            secondStr = "0" + secondStr;
        }
        return minuteStr + ":" + secondStr;
    }

    /**
     * Removes the most recently tracked fragment and asks it to go back; returns true only when
     * that fragment is a DBFragment, though any other fragment is still removed from the list.
     */
    public boolean popFragment(Callback onPopBackCallback){
        boolean isHandled = false;
        if(fragments!=null){
            if(fragments.size()>0){
                int index = fragments.size();
                if(index>0){
                    synchronized (fragments){
                        Fragment fragment = fragments.remove(index-1);
                        if(fragment!=null){
                            if(fragment instanceof DBFragment){
                                ((DBFragment)fragment).backToPrevious(this);
                                isHandled = true;
                            }
                        }
                    }
                }
            }
        }
        return isHandled;
    }

    /**
     * Adds without hiding any fragment by id; a non-empty stack name still hides the fragment with
     * that tag.
     */
    public void addFragment(String fragmentTag,int containerID,String fragmentName,String stackName,Bundle data){
        commitFragment(fragmentTag,containerID,fragmentName,0,stackName,data);
    }

    /**
     * Hides the fragment with the given container id and passes no stack name.
     */
    public void addFragmentTagged(String fragmentTag,int containerID, String fragmentName,int fragmentIdToHide,Bundle data){
        commitFragment(fragmentTag,containerID,fragmentName,fragmentIdToHide,null,data);
    }

    /**
     * Skips the whole add when a fragment with a non-empty tag already exists, so repeated calls
     * with the same tag do not stack duplicates; an empty tag always adds.
     */
    public void commitFragment(String fragmentTag,int containerID,String fragmentName,int fragmentIdToHide,String stackName,Bundle data){
        if(StringUtils.isEmpty(fragmentTag) || getSupportFragmentManager().findFragmentByTag(fragmentTag)==null){
            android.support.v4.app.FragmentTransaction fts = getSupportFragmentManager().beginTransaction();
            // The hidden fragment's id and the stack name are written into the arguments as
            // "id_fragment" and "name_fragment" only when a bundle was given; with null data the
            // new fragment gets no such arguments.
            if(data!=null){
                if(fragmentIdToHide!=0){
                    data.putInt("id_fragment", fragmentIdToHide);
                }
                if(!StringUtils.isEmpty(stackName)){
                    data.putString("name_fragment", stackName);
                }
            }
            Fragment fragment = Fragment.instantiate(this, fragmentName, data);
            // The fragment is tracked in the local list before the transaction commits, so
            // popFragment and refreshFragments can see it at once.
            addFragmentToStack(fragment);
            fts.add(containerID, fragment,fragmentTag);
            if(fragmentIdToHide!=0){
                Fragment fragmentToHide = getSupportFragmentManager().findFragmentById(fragmentIdToHide);
                if(fragmentToHide!=null){
                    fts.hide(fragmentToHide);
                }
            }
            // A fragment can be hidden both by container id and by tag in one transaction when
            // both values are given.
            if(!StringUtils.isEmpty(stackName)){
                Fragment fragmentToHide = getSupportFragmentManager().findFragmentByTag(stackName);
                if(fragmentToHide!=null){
                    fts.hide(fragmentToHide);

                }
            }
            // The transaction is not added to the fragment manager's back stack, so going back
            // relies on popFragment and the fragments' own backToPrevious.
            fts.commit();
        }
    }

    /**
     * Shows a list whose first item creates a new playlist and whose remaining items are the
     * existing playlists in order; picking one adds the track to it.
     */
    public void showPlaylistPicker(final TrackObject trackObject, final Callback callback){
        final ArrayList<PlaylistObject>playlists = libraryManager.getPlaylists();
        if(playlists!=null && playlists.size()>0){
            // Example: with two playlists the array has three entries, index 0 for the create item
            // and indexes 1 and 2 for playlists 0 and 1.
            playlistNames = new String[playlists.size()+1];
            String strs[] = getResources().getStringArray(R.array.list_create_playlist);
            playlistNames[0] = strs[0];
            int length = playlistNames.length;
            for (int i = 1; i < length; i++) {
                PlaylistObject object = playlists.get(i-1);
                playlistNames[i] = object.getName();
            }
        }else{
            // With no playlists the list is the whole create-playlist string array, so any choice
            // opens the create dialog.
            playlistNames = getResources().getStringArray(R.array.list_create_playlist);
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.backgroundColor(Color.WHITE);
        builder.title(R.string.title_select_playlist);
        builder.titleColor(getResources().getColor(R.color.black_text));
        builder.items(playlistNames);
        builder.itemsColor(getResources().getColor(R.color.black_secondary_text));
        builder.positiveColor(getResources().getColor(R.color.colorAccent));
        builder.positiveText(R.string.title_cancel);
        builder.cancelable(true);
        builder.typeface(fontBold, fontRegular);
        builder.callback(new MaterialDialog.ButtonCallback() {
                      @Override
                      public void onPositive(MaterialDialog dialog) {
                          super.onPositive(dialog);
                          playlistNames = null;
                      }
                  }
        );
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView,final int which, CharSequence text) {
                // Items at index 1 and above map to playlists.get(which - 1); index 0, or any pick
                // when there are no playlists, opens the create dialog.
                if(playlists!=null && playlists.size()>0 && which>0){
                    libraryManager.addTrackToPlaylist(DBFragmentActivity.this, trackObject, playlists.get(which - 1), true, callback);
                }else{
                    showPlaylistEditDialog(false,null,new Callback() {
                        @Override
                        public void onAction() {
                            // savePlaylist runs this callback only after a playlist was added, and
                            // the code takes the last entry of the list as that new playlist.
                            ArrayList<PlaylistObject>lists = libraryManager.getPlaylists();
                            libraryManager.addTrackToPlaylist(DBFragmentActivity.this, trackObject, lists.get(lists.size() - 1), true, callback);
                            // On the main screen the list refreshes directly with code 9;
                            // elsewhere an ACTION_PLAYLIST broadcast is sent, which the main
                            // screen's receiver turns into the same code 9.
                            if(isMainScreen){
                                onSongListUpdated(9);
                            }else{
                                sendPlayerBroadcast(".action.ACTION_PLAYLIST");
                            }
                        }
                    });
                }
                playlistNames = null;
            }
        });
        builder.build().show();
    }

    /**
     * Empty here; the calls from downloads, playlists and broadcasts reach a real update only
     * through an override.
     */
    public void onSongListUpdated(int action){

    }

    /**
     * Empty here; delete confirmations and ACTION_DELETE_SONG broadcasts both call it with code 11
     * and the song id.
     */
    public void onSongUpdated(int action, long songId){

    }

    /**
     * Calls refreshData on each tracked DBFragment; other fragments are skipped, and an
     * uninitialized or empty list does nothing.
     */
    public void refreshFragments(){
        if(fragments!=null){
            if(fragments.size()>0){
                for (Fragment fragment : fragments) {
                    if(fragment instanceof DBFragment){
                        ((DBFragment)fragment).refreshData();
                    }
                }
            }
        }
    }
    /**
     * Same walk as refreshFragments but calls updateData instead.
     */
    public void updateFragments(){
        if(fragments!=null){
            if(fragments.size()>0){
                for (Fragment fragment : fragments) {
                    if(fragment instanceof DBFragment){
                        ((DBFragment)fragment).updateData();
                    }
                }
            }
        }
    }

    /**
     * When isEdit is true the playlist must be non-null, since its name is read to prefill the
     * field.
     */
    public void showPlaylistEditDialog(final  boolean isEdit, final PlaylistObject playlist, final Callback callback){
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_edit_text,null);
        final EditText editText = (EditText)view.findViewById(R.id.ed_name);
        editText.setTextColor(getResources().getColor(R.color.black_text));
        editText.setHighlightColor(getResources().getColor(R.color.black_secondary_text));
        editText.setHint(R.string.title_playlist_name);
        if(isEdit){
            editText.setText(playlist.getName());
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.backgroundColor(Color.WHITE);
        builder.title(R.string.title_playlist_name);
        builder.titleColor(getResources().getColor(R.color.black_text));
        builder.contentColor(getResources().getColor(R.color.black_secondary_text));
        // The second argument false leaves the custom view unwrapped in a scroll view.
        builder.customView(view,false);
        builder.positiveColor(getResources().getColor(R.color.colorAccent));
        builder.positiveText(isEdit?R.string.title_save:R.string.title_create);
        builder.negativeText(R.string.title_cancel);
        builder.negativeColor(getResources().getColor(R.color.black_text));
        builder.cancelable(true);
        builder.typeface(fontBold, fontRegular);
        builder.callback(new MaterialDialog.ButtonCallback() {

            @Override
            public void onPositive(MaterialDialog dialog) {
                super.onPositive(dialog);
                // The keyboard is hidden before saving because the dialog forces it visible when
                // shown.
                DeviceUtils.hideKeyboard(DBFragmentActivity.this, editText);
                String name = editText.getText().toString();
                savePlaylist(isEdit, playlist, name, callback);
            }


        });
        final MaterialDialog editDialog = builder.build();
        // Pressing the keyboard's done action saves and dismisses the dialog directly, matching
        // the positive button.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean success = false;
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    String name = editText.getText().toString();
                    savePlaylist(isEdit, playlist, name, callback);
                    editDialog.dismiss();
                    success = true;
                }
                // Returning false for other actions lets the text field handle them normally.
                return success;
            }
        });
        // Opens the keyboard with the dialog so the name can be typed at once.
        editDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        editDialog.show();
    }

    /**
     * Rejects an empty name or one the library reports as already used, with a toast for each; the
     * callback runs only after a successful add or rename.
     */
    private void savePlaylist(boolean isEdit,PlaylistObject playlist,String name,Callback callback){
        if(StringUtils.isEmpty(name)){
            showToast(R.string.info_playlist_error);
        }else if(libraryManager.isPlaylistNameExisted(name)){
            showToast(R.string.info_playlist_name_existed);
        }else{
            if(!isEdit){
                // The current time in milliseconds serves as the new playlist's id, and it starts
                // with an empty track list.
                PlaylistObject newPlaylist = new PlaylistObject(System.currentTimeMillis(),name);
                newPlaylist.setListTrackObjects(new ArrayList<TrackObject>());
                libraryManager.addPlaylist(newPlaylist);
            }else{
                libraryManager.renamePlaylist(playlist, name);
            }
            if(callback!=null){
                callback.onAction();
            }
        }
    }

    /**
     * A track without a local path is shared as text, its title and permalink on two lines; a
     * track with a path is shared as the file itself.
     */
    public void shareTrack(TrackObject trackObject) {

        if (StringUtils.isEmpty(trackObject.getPath())){
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, trackObject.getTitle() + "\n" + trackObject.getPermalinkUrl());
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share Via"));
        }else {
            Intent share = new Intent(Intent.ACTION_SEND);
            // The wildcard type lets any app that accepts a stream be offered in the chooser.
            share.setType("*/*");
            Uri uri = Uri.fromFile(new File(trackObject.getPath()));
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, "Share Via"));
        }
    }


    /**
     * The position reaches the service under the "value" extra.
     */
    public void seekTo(int position){
        sendServiceActionWithValue(".action.ACTION_SEEK", position);
    }

    /**
     * The suffix is appended to a fixed prefix, so ".action.ACTION_SEEK" becomes the full action
     * string the service receives; startService delivers it even if the service is already
     * running.
     */
    public void sendServiceAction(String action){
        Intent service =new Intent(this,MusicService.class);
        service.setAction("super.android.instamusic.stream"+action);
        startService(service);
    }

    public void sendServiceActionWithValue(String action,int value){
        Intent service =new Intent(this,MusicService.class);
        service.setAction("super.android.instamusic.stream"+action);
        service.putExtra("value", value);
        startService(service);
    }

    public void onDownloadRequested(long id,int action, String more){

    }

    /**
     * Only the first call registers; later calls keep the existing receiver and also keep the
     * first callback, ignoring the new one.
     */
    public void registerPlayerReceiver(PlayerCallback callback){
        if(playerReceiver==null){
            playerCallback = callback;
            playerReceiver = new PlayerReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Two actions are heard: player updates, which carry the real event in the "action"
            // extra, and download requests.
            intentFilter.addAction("super.android.instamusic.stream.action.ACTION_BROADCAST_PLAYER");
            intentFilter.addAction("super.android.instamusic.stream.action.DOWNLOAD");
            registerReceiver(playerReceiver, intentFilter);
        }
    }

    /**
     * Wraps the suffixed action in an "action" extra of a player broadcast, the same shape
     * PlayerReceiver reads, so an activity can notify another one holding a registered receiver.
     */
    public void sendPlayerBroadcast(String action){
        Intent it = new Intent("super.android.instamusic.stream.action.ACTION_BROADCAST_PLAYER");
        it.putExtra("action", "super.android.instamusic.stream"+action);
        sendBroadcast(it);
    }


    /**
     * Turns player broadcasts into calls on playerCallback or on this activity's hooks; callbacks
     * are skipped when none was registered.
     */
    private class PlayerReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent==null){
                return;
            }
            // Any exception raised while dispatching is printed and swallowed, so one failing
            // handler does not escape the receiver.
            try {
                String action = intent.getAction();
                if(StringUtils.isEmpty(action)){
                    return;
                }
                if(action.equals("super.android.instamusic.stream.action.ACTION_BROADCAST_PLAYER")){
                    String actionToService = intent.getStringExtra("action");
                    if(StringUtils.isEmpty(actionToService)){
                        return;
                    }
                    // NEXT is reported the same way as PAUSE, as a change to not playing.
                    if(actionToService.equals("super.android.instamusic.stream.action.NEXT")){
                        if(playerCallback!=null){
                            playerCallback.onPlayStateChanged(false);
                        }
                    }else if(actionToService.equals("super.android.instamusic.stream.action.LOADING")){
                        if(playerCallback!=null){
                            playerCallback.onShowLoading();
                        }
                    }else if(actionToService.equals("super.android.instamusic.stream.action.DIMISS_LOADING")){
                        if(playerCallback!=null){
                            playerCallback.onHideLoading();
                        }
                    }else if(actionToService.equals("super.android.instamusic.stream.action.ERROR")){
                        // The error toast is shown even when no player callback is registered.
                        showToast(R.string.info_play_song_error);
                        if(playerCallback!=null){
                            playerCallback.onPlayError();
                        }
                    }else if(actionToService.equals("super.android.instamusic.stream.action.PAUSE")){
                        if(playerCallback!=null){
                            playerCallback.onPlayStateChanged(false);
                        }
                    }else if(actionToService.equals("super.android.instamusic.stream.action.STOP")){
                        // The player controller is released before the callback hears about the
                        // stop.
                        PlayerController.getInstance().release();
                        if(playerCallback!=null){
                            playerCallback.onPlayerStopped();
                        }
                    }else if(actionToService.equals("super.android.instamusic.stream.action.PLAY")){
                        if(playerCallback!=null){
                            playerCallback.onPlayStateChanged(true);
                        }
                    }else if(actionToService.equals("super.android.instamusic.stream.action.UPDATE_POS")){
                        // A missing position extra arrives as -1.
                        int pos = intent.getIntExtra("value",-1);
                        if(playerCallback!=null){
                            playerCallback.onUpdatePosition(pos);
                        }
                    }else if(actionToService.equals("super.android.instamusic.stream.action.UPDATE_STATUS")){
                        if(playerCallback!=null){
                            playerCallback.onUpdateStatus();
                        }
                    }else if(actionToService.equals("super.android.instamusic.stream.action.ACTION_FAVORITE")){
                        // The favorite, playlist, delete and download-update events are acted on
                        // only when this activity is the main screen.
                        if(isMainScreen){
                            int type = intent.getIntExtra("type",-1);
                            onSongListUpdated(type);
                        }
                    }else if(actionToService.equals("super.android.instamusic.stream.action.ACTION_PLAYLIST")){
                        if(isMainScreen){
                            onSongListUpdated(9);
                        }
                    }else if(actionToService.equals("super.android.instamusic.stream.action.ACTION_DELETE_SONG")){
                        if(isMainScreen){
                            // A missing song id extra gives -1, which is still passed on with code
                            // 11.
                            long songId = intent.getLongExtra("KEY_SONG_ID",-1);
                            onSongUpdated(11,songId);
                        }

                    }else if(actionToService.equals("super.android.instamusic.stream.action.ACTION_UPDATE_WHEN_DOWNLOAD")){
                        if(isMainScreen){
                            Logger.debug(TAG,"============>dddkdkdkd ACTION_UPDATE_WHEN_DOWNLOAD");
                            onSongListUpdated(10);
                        }
                    }
                }else if(action.equalsIgnoreCase("super.android.instamusic.stream.action.DOWNLOAD")){
                    long songId = intent.getLongExtra("KEY_SONG_ID",-1);
                    int actionDownload = intent.getIntExtra("type",-1);
                    String bonusData = intent.getStringExtra("bonus_data");
                    onDownloadRequested(songId, actionDownload, bonusData);
                }
            } catch ( Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only the first call registers; the listener from later calls is ignored while the receiver
     * exists.
     */
    public void registerConnectivityListener(ConnectivityListener listener){
        if(connectivityReceiver==null){
            connectivityReceiver = new ConnectivityReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectivityReceiver, intentFilter);
            connectivityListener = listener;
        }
    }

    /**
     * Ignores the intent's own contents and asks DeviceUtils for the current state on every
     * connectivity broadcast.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(connectivityListener!=null){
                connectivityListener.onConnectivityChanged(DeviceUtils.isOnline(DBFragmentActivity.this));
            }
        }

    }

    /**
     * Receives true or false from DeviceUtils.isOnline each time a connectivity change is
     * broadcast.
     */
    public interface ConnectivityListener{
        public void onConnectivityChanged(boolean isConnected);
    }

    /**
     * After confirmation the loading dialog covers the delete, and the finish callback hides it
     * and reports code 11 with the track id.
     */
    public void confirmDeleteTrack(final TrackObject trackObject){
        showDialog(R.string.title_confirm,getString(R.string.info_delete_song),R.string.title_ok,R.string.title_cancel,new Callback() {
            @Override
            public void onAction() {
                showLoading();
                libraryManager.deleteTrack(trackObject, new Callback() {
                    @Override
                    public void onAction() {
                        showToast(R.string.info_delete_song_done);
                        hideLoading();
                        onSongUpdated(11,trackObject.getId());
                    }
                });
            }
        });
    }


    public void showTrackMenu(View view,final TrackObject trackObject) {
        showTrackMenuForPlaylist(view,trackObject,null);
    }

    /**
     * Builds the track popup; which items show depends on whether the track is local or saved and
     * on whether a playlist was given.
     */
    public void showTrackMenuForPlaylist(View view, final TrackObject trackObject, final PlaylistObject playlist ){
        // A track counts as downloaded when the library reports it as either local or saved.
        boolean isDownload = libraryManager.isLocalTrack(trackObject);
        if(!isDownload){
            isDownload = libraryManager.isSavedTrack(trackObject);
        }
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_track, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {



                    // Each branch returns through the single return true below, so every click
                    // counts as handled.
                    case R.id.action_share:

                        shareTrack(trackObject);
                        break;
                    case R.id.action_add_playlist:
                        showPlaylistPicker(trackObject, new Callback() {
                            @Override
                            public void onAction() {
                                // Code 9 is the same refresh used for other playlist changes.
                                onSongListUpdated(9);
                            }
                        });

                        break;


                    case R.id.action_remove_from_playlist:
                        libraryManager.removeTrackFromPlaylist(trackObject, playlist, new Callback() {
                            @Override
                            public void onAction() {
                                // The callback may run on another thread, and runOnUiThread makes
                                // the list update run on the main thread either way.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onSongListUpdated(9);
                                    }
                                });
                            }
                        });
                        break;

                    case R.id.action_download_song:
                        if(trackObject!=null){
                            // An already downloaded song only gets a toast; otherwise the library
                            // is asked to start the download.
                            boolean isExisted = libraryManager.isSongDownloaded(trackObject);
                            if(isExisted){
                                showToast(R.string.foramt_downloaded_song);
                            }else{
                                boolean isStarted = libraryManager.startDownload(trackObject, new Callback() {
                                    @Override
                                    public void onAction() {
                                        // This callback, handed to startDownload, shows the
                                        // download limit taken from LibraryManager.MAX_DOWNLOADS.
                                        showToastMessage(String.format(getString(R.string.foramt_maximum_download), String.valueOf(LibraryManager.MAX_DOWNLOADS)));
                                    }
                                });
                                Logger.debug(TAG,"==========>start download="+isStarted);
                                if(isStarted){
                                    showToastMessage(String.format(getString(R.string.format_add_to_download),trackObject.getTitle()));
                                    onSongListUpdated(10);
                                    // A clone of the track is queued in the download manager, so
                                    // later edits to the menu's track object do not touch the
                                    // queued copy.
                                    DownloadManager.getInstance(getApplicationContext()).addDownload(trackObject.clone());
                                }
                            }
                        }
                        break;

                    case R.id.action_delete_song:
                        confirmDeleteTrack(trackObject);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
       // Downloaded tracks hide download and share; other tracks show download only when the
       // library allows it.
       if(isDownload){
           popupMenu.getMenu().findItem(R.id.action_download_song).setVisible(false);
           popupMenu.getMenu().findItem(R.id.action_share).setVisible(false);
       } else {
           boolean isHasToken = libraryManager.canDownload();
           popupMenu.getMenu().findItem(R.id.action_download_song).setVisible(isHasToken);
       }
        // Delete is offered only for downloaded tracks.
        if(!isDownload){
            popupMenu.getMenu().findItem(R.id.action_delete_song).setVisible(false);
        }

        // Outside a playlist the remove item is hidden; inside one the add item is hidden, so
        // exactly one of the two shows.
        if(playlist==null){
            popupMenu.getMenu().findItem(R.id.action_remove_from_playlist).setVisible(false);
        }else{
            popupMenu.getMenu().findItem(R.id.action_add_playlist).setVisible(false);
        }


        popupMenu.show();
    }

    /**
     * Opens ShowUrlActivity, passing the title under "KEY_HEADER" and the URL under
     * "KEY_SHOW_URL".
     */
    public void openUrlPage(String title,String url) {
        Intent it = new Intent(this,ShowUrlActivity.class);
        it.putExtra("KEY_HEADER", title);
        it.putExtra("KEY_SHOW_URL", url);
        startActivity(it);
    }

    /**
     * Walks the tab strip, taken as the tab layout's first child, and sets the font on every text
     * view inside each tab.
     */
    public void applyTabTypeface(TabLayout tabLayout,Typeface typeface) {
        try {
            ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
            int tabsCount = vg.getChildCount();
            for (int j = 0; j < tabsCount; j++) {
                ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                int tabChildsCount = vgTab.getChildCount();
                for (int i = 0; i < tabChildsCount; i++) {
                    View tabViewChild = vgTab.getChildAt(i);
                    // AppCompatTextView is itself a TextView, so the second test alone covers both
                    // cases.
                    if (tabViewChild instanceof AppCompatTextView || tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setTypeface(typeface);
                    }
                }
            }
        } catch (Exception e) {
            // If the view tree has a different shape the cast fails, the exception is printed, and
            // tabs not yet reached keep their old font.
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no action bar is set, for example before setupToolbar has run.
     */
    public void setActionBarTitle(String title) {
        android.support.v7.app.ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(title);
        }
    }

    public void setActionBarTitleRes(int res) {
        setActionBarTitle(getResources().getString(res));
    }

    /**
     * Needs a toolbar with id my_toolbar in the current layout; without it the action bar is left
     * as it was.
     */
    public void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /**
     * Elevation comes from the card_elevation dimension; hideActionBarShadow sets it back to 0.
     */
    public void showActionBarShadow() {
        android.support.v7.app.ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setElevation(getResources().getDimensionPixelOffset(R.dimen.card_elevation));
        }
    }

    public void hideActionBarShadow() {
        android.support.v7.app.ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setElevation(0);
        }
    }

    public void setActionBarColor(int colorToDraw){
        android.support.v7.app.ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setBackgroundDrawable(new ColorDrawable(colorToDraw));
        }
    }

    /**
     * Wires the search view found in the given menu item to the callback; the menu must contain
     * that item, and a null callback just drops the events.
     */
    public void setupSearchView(Menu menu,int searchViewMenuRes,final SearchCallback callback){
        MenuItem searchItem = menu.findItem(searchViewMenuRes);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The search is collapsed before the callback runs, and returning true keeps the
                // view from applying its own submit handling.
                closeSearch();
                if(callback!=null){
                    callback.onSearchSubmit(query);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if(callback!=null){
                    callback.onSearchTextChange(newText);
                }
                return true;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback!=null){
                    callback.onSearchOpened();
                }
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if(callback!=null){
                    callback.onSearchClosed();
                }
                // Returning false lets the search view carry on with its default close behavior
                // after the callback.
                return false;
            }
        });
        searchView.setQueryHint(getString(R.string.title_search_music));
        searchView.setSubmitButtonEnabled(true);


    }

    /**
     * Does nothing when no search view exists or it is already collapsed, so repeated calls are
     * harmless.
     */
    public void closeSearch(){
        if(searchView!=null && !searchView.isIconified()){
            // Passing false clears the text without submitting it.
            searchView.setQuery("",false);
            searchView.setIconified(true);
            DeviceUtils.hideKeyboard(this, searchView);
        }
    }

    @Override
    public void onBackPressed() {
        // An open search is closed first; otherwise the default back behavior runs.
        if(searchView!=null && !searchView.isIconified()){
            closeSearch();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * Returns the tag of the first tracked fragment, only when it is a DBFragment; otherwise, or
     * with no tracked fragments, null.
     */
    public String getCurrentFragmentTag() {
        String tag = null;
        if(fragments!=null && fragments.size()>0){
            Fragment fragment = fragments.get(0);
            if(fragment instanceof DBFragment){
                tag = fragment.getTag();
            }
        }
        return tag;
    }

    /**
     * Shows an arc slider for the sleep timer; every move saves the new time at once, and Done
     * only closes the dialog.
     */
    public void showSleepTimerDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_sleep_time,null);
        final TextView tvInfo = (TextView)view.findViewById(R.id.tv_info);
        tvInfo.setTypeface(fontRegular);
        // A stored time of 0 or less is shown as off.
        if(SettingsPrefs.getSleepTime(this)>0){
            tvInfo.setText(String.format(getString(R.string.format_minutes), String.valueOf(SettingsPrefs.getSleepTime(this))));
        }else{
            tvInfo.setText(R.string.title_off);
        }
        SeekArc seekSleep = (SeekArc)view.findViewById(R.id.seek_sleep);
        seekSleep.setProgressColor(getResources().getColor(R.color.colorAccent));
        seekSleep.setArcColor(getResources().getColor(R.color.grey));
        // With 24 steps of five minutes the range is 0 to 120 minutes.
        seekSleep.setMax(24);
        seekSleep.setProgressWidth(getResources().getDimensionPixelOffset(R.dimen.tiny_margin));
        // each step of the arc is five minutes
        seekSleep.setProgress(SettingsPrefs.getSleepTime(this) / 5);
        seekSleep.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                try {
                    // Example: step 6 stores 30 minutes; step 0 stores 0, which the dialog shows
                    // as off.
                    SettingsPrefs.setSleepTime(DBFragmentActivity.this, 5 * progress);
                    if (progress == 0) {
                        tvInfo.setText(R.string.title_off);
                    } else {
                        tvInfo.setText(String.format(getString(R.string.format_minutes), String.valueOf(SettingsPrefs.getSleepTime(DBFragmentActivity.this))));
                    }
                    ArrayList<TrackObject> listTracks = PlayerController.getInstance().getTrackList();
                    // The service is told about the new sleep time only when the player has a
                    // track list.
                    if(listTracks!=null && listTracks.size() > 0){
                        sendServiceAction(".action.ACTION_UPDATE_SLEEP_MODE");
                    }
                } catch (Exception e) {
                    // Any failure while saving or notifying is printed and the slider stays
                    // usable.
                    e.printStackTrace();
                }
            }
        });


        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.backgroundColor(getResources().getColor(R.color.white));
        builder.title(R.string.title_sleep_mode);
        builder.titleColor(getResources().getColor(R.color.colorAccent));
        builder.contentColor(getResources().getColor(R.color.colorAccent));
        builder.customView(view, false);
        builder.positiveColor(getResources().getColor(R.color.colorAccent));
        builder.positiveText(R.string.title_done);
        builder.cancelable(true);
        builder.typeface(fontBold, fontRegular);
        builder.callback(new MaterialDialog.ButtonCallback() {

                      @Override
                      public void onPositive(MaterialDialog dialog) {
                          super.onPositive(dialog);
                      }
                  }
        );
        builder.build().show();
    }

    /**
     * Starts EqualizerActivity with no extras.
     */
    public void openEqualizer() {
        Intent it = new Intent(this, EqualizerActivity.class);
        startActivity(it);
    }



}
