/*
 * Lists the library's downloaded tracks, optionally narrowed by a title filter, and starts
 * playback from the tapped row. refreshData rebuilds the tracks list from LibraryManager and
 * updateData tells the adapter. The adapter holds that same list object, so refilling it in place
 * is enough for the view to pick up changes. A tap hands the filtered list and the tapped position
 * to the player controller, then asks the service to play.
 */
package com.cyvevex.musicapplite.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvevex.musicapplite.DBFragmentActivity;
import com.cyvevex.musicapplite.abtractclass.fragment.DBFragment;
import com.cyvevex.musicapplite.model.TrackObject;
import com.instadownload.musicfree.R;

import java.util.ArrayList;

import unnamed.LibraryManager;
import unnamed.PlayerController;
import unnamed.StringUtils;
import unnamed.SwitchingItemAdapter;

/**
 * The library's downloaded tracks; a tap plays the list from that track.
 */
public class TrackListFragment extends DBFragment {

    public static final String TAG = TrackListFragment.class.getSimpleName();
    /**
     * The list is final and cleared rather than replaced, because the adapter was built over this
     * very instance.
     */
    private final ArrayList<TrackObject> tracks = new ArrayList<>();
    private TrackAdapter adapter;
    private String filter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_tracks, container, false);
        adapter = new TrackAdapter(getActivity(), tracks);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the filtered list, so the list handed over must be the one
                // the view shows.
                PlayerController.getInstance().setTrackList(tracks, position);
                ((DBFragmentActivity) getActivity()).sendServiceAction(".action.ACTION_PLAY");
            }
        });
        // This runs after the adapter is set, so updateData's null check passes and the first fill
        // reaches the view.
        refreshData();
        return listView;
    }

    public void setFilter(String filter) {
        this.filter = filter;
        refreshData();
    }

    @Override
    public void refreshData() {
        tracks.clear();
        for (TrackObject track : LibraryManager.getInstance().getDownloadedTracks()) {
            // This is a case-insensitive substring match on the title: the filter "ro" keeps "Rock
            // Song" and "Ferro" but drops "Jazz".
            if (StringUtils.isEmpty(filter) || track.getTitle().toLowerCase().contains(filter.toLowerCase())) {
                tracks.add(track);
            }
        }
        updateData();
    }

    @Override
    public void updateData() {
        // The adapter is null until onCreateView builds it. A setFilter or refresh that comes
        // earlier only rebuilds the list.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private static class TrackAdapter extends SwitchingItemAdapter {

        TrackAdapter(Context context, ArrayList<TrackObject> items) {
            super(context, items);
        }

        @Override
        public View buildPrimaryView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_track, parent, false);
            }
            // The context is cast here, so the adapter must be built with a DBFragmentActivity, as
            // onCreateView does through getActivity().
            final DBFragmentActivity activity = (DBFragmentActivity) context;
            final TrackObject track = (TrackObject) getItem(position);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            tvTitle.setText(track.getTitle());
            tvTitle.setTypeface(activity.fontRegular);
            // The listener is set again on every bind; otherwise a recycled row would open the
            // menu for the track it showed before.
            convertView.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.showTrackMenu(view, track);
                }
            });
            return convertView;
        }

        @Override
        public View buildSecondaryView(int position, View convertView, ViewGroup parent) {
            // Both view kinds render the same row.
            return buildPrimaryView(position, convertView, parent);
        }
    }
}
