/*
 * Builds one row view from its tiles and relays lifecycle and animation events to them in list
 * order. getView inflates or reuses the row, sets its height from the width, then asks each tile
 * for its view by position, passing back that tile's old view. Tiles are added through the live
 * list returned by getTiles.
 */
package com.dorritor.global.tile;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of an information flow page: its tiles side by side, in equal widths, in a view of the
 * given layout. The row is heightRatio times as high as it is wide (row height / base width).
 */
public class TileContainer {

    public enum Event {
        RESUME, PAUSE, DESTROY, START_ANIMATION, END_ANIMATION
    }

    private final Fragment parent_;
    private final int layoutId_;
    private final float heightRatio_;
    private final List<Tile> tiles_ = new ArrayList<Tile>();

    public TileContainer(Fragment parent, int layoutId, float heightRatio) {
        parent_ = parent;
        layoutId_ = layoutId;
        heightRatio_ = heightRatio;
    }

    public Fragment getParent() {
        return parent_;
    }

    public float getHeightRatio() {
        return heightRatio_;
    }

    public List<Tile> getTiles() {
        return tiles_;
    }

    /**
     * A view this container made before is reused with each tile's own old view; a view of
     * another container is not, since its children belong to other tiles.
     */
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        ViewGroup row;
        // The row is tagged under the layout id with its own container, and only a view tagged
        // with this exact container is reused.
        boolean reuse = convertView != null && convertView.getTag(layoutId_) == this;
        if (reuse) {
            row = (ViewGroup) convertView;
        } else {
            row = (ViewGroup) inflater.inflate(layoutId_, parent, false);
            row.setTag(layoutId_, this);
        }

        // Falls back to the screen width when the parent is missing or not yet laid out (width 0).
        int width = (parent != null && parent.getWidth() > 0) ? parent.getWidth()
                : inflater.getContext().getResources().getDisplayMetrics().widthPixels;
        // For example, a width of 1080 with a ratio of 0.5 gives a 540-pixel row.
        int height = Math.round(width * heightRatio_);
        ViewGroup.LayoutParams lp = row.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            lp.height = height;
        }
        row.setLayoutParams(lp);

        // Old child views are collected before removeAllViews, so each tile gets back the view at
        // its own position; tiles beyond the old child count get null.
        List<View> oldViews = new ArrayList<View>();
        if (reuse) {
            for (int i = 0; i < row.getChildCount(); i++) {
                oldViews.add(row.getChildAt(i));
            }
        }
        row.removeAllViews();
        for (int i = 0; i < tiles_.size(); i++) {
            View old = (i < oldViews.size()) ? oldViews.get(i) : null;
            View v = tiles_.get(i).getView(inflater, old, row);
            // A tile may return a view still attached elsewhere, and addView throws for a view
            // that already has a parent, so the view is detached first.
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            // A width of 0 with weight 1 for every tile shares a horizontal LinearLayout row
            // equally; for example, three tiles in 1080 pixels get 360 each.
            row.addView(v, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        }
        return row;
    }

    public void dispatchEvent(Event event) {
        for (Tile tile : tiles_) {
            switch (event) {
                case RESUME:
                    tile.onResume();
                    break;
                case PAUSE:
                    tile.onPause();
                    break;
                case DESTROY:
                    tile.onDestory();
                    break;
                case START_ANIMATION:
                    tile.onStartAnimation();
                    break;
                case END_ANIMATION:
                    tile.onEndAnimation();
                    break;
            }
        }
    }
}
