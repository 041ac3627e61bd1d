/*
 * Supplies a main-screen tile whose view, once inflated, opens the barcode URL in a modal window
 * when tapped. The Creator keeps the type id and tile id handed to onRegister. Each create call
 * then builds a new tile with that type id, so onRegister has to run before create.
 */
package com.dorritor.global.modules.barcode;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.LayoutTileBase;
import com.dorritor.global.tile.Tile;

/**
 * The barcode scan tile of the main screen: a tap opens the barcode screens in a modal window.
 */
public class BarcodeTile extends LayoutTileBase {

    /**
     * The tile creator, registered for the BARCODE_SCAN gadget by BarcodeModule.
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
            // Uses typeId_ as stored by the last onRegister; before any onRegister it is still 0.
            return new BarcodeTile(parent, typeId_);
        }
    }

    public BarcodeTile(Fragment parent, int typeId) {
        super(parent, typeId);
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // The click listener is attached only on inflation; recycled views keep theirs.
        if (convertView == null) {
            // attachToRoot is false, so the returned view is the tile's own root and the parent
            // only supplies layout params.
            convertView = inflater.inflate(BarcodeModule.ResourceConfig.tile_barcode, parent, false);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // BarcodeModule's handler picks the tutorial or the menu.
                    StoryManager.getInstance().openModalWindow("uniqloapp://barcode");
                }
            });
        }
        return convertView;
    }
}
