/*
 * Tile for the AR camera gadget. ArCameraModule registers its Creator with TileFactory. The
 * creator records the type id it was registered with and builds tiles with that id. Tapping a
 * tile's view opens the AR camera URL as a modal window, which the URL handler in ArCameraModule
 * resolves.
 */
package com.dorritor.global.modules.chirashi_scan;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.LayoutTileBase;
import com.dorritor.global.tile.Tile;

/**
 * タイル管理クラス
 *
 */
public class ArCameraTile extends LayoutTileBase {

    /**
     * The tile creator.
     */
    public static class Creator implements Tile.Creator {
        private String tileId_;
        private int typeId_;

        @Override
        public void onRegister(int typeId, String tileId) {
            this.typeId_ = typeId;
            this.tileId_ = tileId;
        }

        @Override
        public Tile create(Fragment parent) {
            return new ArCameraTile(parent, typeId_);
        }
    }

    /**
     * コンストラクタ
     */
    public ArCameraTile(Fragment parent, int typeId) {
        super(parent, typeId);
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // The click listener is attached only when a new view is inflated; a recycled convertView
        // keeps the listener it already has.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tile_ar, null);
            convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Log.d("ArcameraTile", "onClick");
                    StoryManager.getInstance().openModalWindow("uniqloapp://arcamera");
                }
            });
        }

        UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();
        // The cast requires the root of tile_ar to be an ArCameraTileView. The NEW mark state is
        // refreshed on every call, because its second argument follows whether the AR camera guide
        // has been seen yet.
        ArCameraTileView v = (ArCameraTileView) convertView;
        v.setNewMark(false, !pref.isArCameraGuideSeen());
         
        return convertView;
    }
}
