/*
 * Stores the parent fragment and type id given at construction, both final, plus a settable
 * vertical-axis string. Subclasses must supply getView and may override the empty lifecycle and
 * animation hooks.
 */
package com.dorritor.global.tile;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the tiles: keeps the fragment showing it, its type id and the vertical axis (page) it is
 * shown on. The lifecycle and animation hooks do nothing unless a tile overrides them.
 */
public abstract class TileBase implements Tile {

    private final Fragment parent_;
    private final int typeId_;
    /**
     * Null until setVerticalAxis is called; nothing in this class reads it.
     */
    private String verticalAxis_;

    public TileBase(Fragment parent, int typeId) {
        parent_ = parent;
        typeId_ = typeId;
    }

    /**
     * Redeclared abstract so that every tile builds its own view; convertView is the view it
     * returned for the same slot before, or null.
     */
    @Override
    public abstract View getView(LayoutInflater inflater, View convertView, ViewGroup parent);

    public Fragment getParent() {
        return parent_;
    }

    @Override
    public int getTypeId() {
        return typeId_;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestory() {
    }

    @Override
    public void onStartAnimation() {
    }

    @Override
    public void onEndAnimation() {
    }

    public void setVerticalAxis(String verticalAxis) {
        verticalAxis_ = verticalAxis;
    }

    public String getVerticalAxis() {
        return verticalAxis_;
    }
}
