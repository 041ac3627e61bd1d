/*
 * The tile shows its layout item's picture and opens the item's link in a modal window when
 * tapped. refresh is the single drawing path: it asks ImageManager for a descriptor, starts its
 * download and shows whatever drawable it has. The image observer, added in onResume and removed
 * in onPause, calls refresh again when a picture for R.id.image_link_image1 is ready. onDestory
 * removes the observer and drops the view.
 */
package com.dorritor.global.modules.common.image_link;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorritor.global.R;
import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.LayoutTileBase;
import com.dorritor.global.tile.Tile;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * An image link tile of the main screen (gadgets IMAGE_LINK and IMAGE_LINK_WIDE): the picture of
 * its layout item; a tap opens the item's link with the tile's transition context, which the
 * analytics handler logs with the gadget id.
 */
public class ImageLinkTile extends LayoutTileBase {

    /**
     * The tile creator, registered for both image link gadgets by ImageLinkTileModule.
     */
    public static class Creator implements Tile.Creator {
        /**
         * Set by onRegister and given to every tile this creator makes. Each gadget gets its own
         * Creator instance, so IMAGE_LINK and IMAGE_LINK_WIDE keep separate type ids.
         */
        private int typeId_;

        @Override
        public void onRegister(int typeId, String tileId) {
            typeId_ = typeId;
        }

        @Override
        public Tile create(Fragment parent) {
            return new ImageLinkTile(parent, typeId_);
        }
    }

    private final ImageManager imageManager_ = ModelStore.get(ModelKey.IMAGE_MANAGER);
    private ImageView view_;

    public ImageLinkTile(Fragment parent, int typeId) {
        super(parent, typeId);
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(ImageLinkTileModule.ResourceConfig.tile_image_link, parent, false);
            // The listener is attached only when the view is first inflated. It reads
            // getLayoutItem when tapped, so a reused view opens the current item's link.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StoryManager.getInstance().openModalWindow(getLayoutItem().getLinkUrl(),
                            new TransitionContext(getVerticalAxis(), getLayoutItem()));
                }
            });
        }
        view_ = (ImageView) convertView.findViewById(R.id.image_link_image1);
        refresh();
        return convertView;
    }

    /** Shows the item's picture once it is loaded. */
    private void refresh() {
        String url = getLayoutItem() == null ? null : getLayoutItem().getImageUrl();
        if (view_ == null || url == null) {
            return;
        }
        // The file name is "image-link-" plus the MD5 of the URL, so tiles showing the same URL
        // share one cache file.
        File cache = new File(view_.getContext().getCacheDir(), "image-link-" + ModelUtils.md5(url));
        // Every picture uses the same id with arg2 0, so any finished image-link download
        // refreshes every subscribed tile. Each tile then redraws its own URL.
        ImageManager.ImageDescriptor picture = imageManager_.getOrCreate(url, cache, R.id.image_link_image1, 0);
        picture.startDownload();
        // The drawable may still be null here; the msg_drawable message calls refresh again once
        // it is ready.
        view_.setImageDrawable(picture.getDrawable());
    }

    @Override
    public void onResume() {
        imageManager_.addObserver(imageObserver_);
        refresh();
    }

    @Override
    public void onPause() {
        imageManager_.deleteObserver(imageObserver_);
    }

    @Override
    public void onDestory() {
        // Unsubscribing first stops observer messages from reaching the tile after it is
        // destroyed. With the view set to null, refresh returns early.
        onPause();
        view_ = null;
    }

    private final Observer imageObserver_ = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            Message msg = (Message) data;
            if (msg.what == R.id.msg_drawable && msg.arg1 == R.id.image_link_image1) {
                refresh();
            }
        }
    };
}
