/*
 * The contract between TileContainer and the tiles it lays out: getView supplies each view, and
 * dispatchEvent fans out the event methods. Tile.Creator lets TileFactory build tiles by id.
 */
package com.dorritor.global.tile;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One tile of a TileContainer row on an information flow page. The container hands its events
 * (resume, pause, destroy, animation start and end) on to every tile it holds.
 */
public interface Tile {

    /**
     * Creates the tiles of one kind. TileFactory registers a creator under its tile id.
     */
    public interface Creator {
        /**
         * Called once by TileFactory.register with the type id given to this creator.
         */
        public void onRegister(int typeId, String tileId);

        public Tile create(Fragment parent);
    }

    /**
     * @param convertView the view this tile returned before, or null.
     */
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent);

    public int getTypeId();

    public void onResume();

    public void onPause();

    /**
     * Called by TileContainer.dispatchEvent for Event.DESTROY.
     */
    public void onDestory();

    public void onStartAnimation();

    public void onEndAnimation();
}
