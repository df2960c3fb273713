/*
 * A named playlist with an id and a track list. The list stays null until setListTrackObjects is
 * called, as LibraryManager's load does. The getter returns the list itself, so callers change it
 * in place.
 */
package com.cyvevex.musicapplite.model;

import java.util.ArrayList;

public class PlaylistObject {

    private long id;
    private String name;
    private ArrayList<TrackObject> listTrackObjects;

    public PlaylistObject(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<TrackObject> getListTrackObjects() {
        return listTrackObjects;
    }

    public void setListTrackObjects(ArrayList<TrackObject> listTrackObjects) {
        this.listTrackObjects = listTrackObjects;
    }
}
