/*
 * Keeps one ImageView per banner in the flipper. refresh rebuilds them when the view is bound,
 * when the tile resumes, when a new banner answer arrives, and when a banner picture finishes
 * loading. Pictures come from the image manager, keyed by URL, with a cache file named from the
 * URL's md5, and tagged with image_banner_info and the banner index. Observers are attached only
 * between onResume and onPause. onDestory also drops the flipper, so any later refresh does
 * nothing.
 */
package com.dorritor.global.modules.stores;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.dorritor.global.R;
import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.GetBannerInfo;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.LayoutTileBase;
import com.dorritor.global.tile.Tile;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The banners tile of the main screen: the banners of the getBannerInfo answer one after another
 * (R.id.stores_slide_show flips them), each showing banner_default while its picture loads. A tap
 * opens the link of the banner shown.
 */
public class StoresSlideShowTile extends LayoutTileBase {

    /**
     * The tile creator, registered for the STORES_SLIDE_SHOW gadget by StoresModule.
     */
    public static class Creator implements Tile.Creator {
        /**
         * Type id received at registration and passed to every tile this creator makes.
         */
        private int typeId_;

        @Override
        public void onRegister(int typeId, String tileId) {
            typeId_ = typeId;
        }

        @Override
        public Tile create(Fragment parent) {
            return new StoresSlideShowTile(parent, typeId_);
        }
    }

    private final GetBannerInfoModel bannerModel_ = ModelStore.get(ModelKey.BANNER_INFO);
    private final ImageManager imageManager_ = ModelStore.get(ModelKey.IMAGE_MANAGER);
    private ViewFlipper flipper_;

    public StoresSlideShowTile(Fragment parent, int typeId) {
        super(parent, typeId);
    }

    /**
     * Never returns null: when there is no answer yet, or it has no banners, callers get an empty
     * list and can index by its size.
     */
    private List<GetBannerInfo.Banner> banners() {
        GetBannerInfo result = bannerModel_.getResult();
        List<GetBannerInfo.Banner> none = Collections.emptyList();
        return result == null || result.getBanners() == null ? none : result.getBanners();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // The listener is attached only when the view is inflated. It reads flipper_ and the
        // banners at tap time, so a recycled view still opens the banner currently displayed.
        if (convertView == null) {
            convertView = inflater.inflate(StoresModule.ResourceConfig.tile_stores_slide_show, parent, false);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<GetBannerInfo.Banner> banners = banners();
                    // With no banners the flipper has no children, and the tap does nothing.
                    if (flipper_.getDisplayedChild() < banners.size()) {
                        StoryManager.getInstance().openModalWindow(banners.get(flipper_.getDisplayedChild()).getLinkUrl(),
                                new TransitionContext(getVerticalAxis(), getLayoutItem()));
                    }
                }
            });
        }
        // Reassigned on every bind, so refresh and the click listener act on the flipper of the
        // view currently returned.
        flipper_ = (ViewFlipper) convertView.findViewById(R.id.stores_slide_show);
        refresh();
        return convertView;
    }

    /** One picture per banner: the loaded one, else banner_default while it loads. */
    private void refresh() {
        if (flipper_ == null) {
            return;
        }
        List<GetBannerInfo.Banner> banners = banners();
        // Extra views are removed from the end and missing ones are appended. After both loops the
        // child count equals the banner count, so child i shows banner i.
        while (flipper_.getChildCount() > banners.size()) {
            flipper_.removeViewAt(flipper_.getChildCount() - 1);
        }
        while (flipper_.getChildCount() < banners.size()) {
            ImageView image = new ImageView(flipper_.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            flipper_.addView(image);
        }
        for (int i = 0; i < banners.size(); i++) {
            String url = banners.get(i).getImageUrl();
            // The same URL always maps to the same cache file name, so repeated refreshes reuse
            // one file per picture.
            File cache = new File(flipper_.getContext().getCacheDir(), "banner-" + ModelUtils.md5(url));
            ImageManager.ImageDescriptor picture = imageManager_.getOrCreate(url, cache, R.id.image_banner_info, i);
            picture.startDownload();
            ImageView image = (ImageView) flipper_.getChildAt(i);
            // If the picture is not loaded yet, the placeholder is shown. When the download
            // finishes, the image manager's msg_drawable notification triggers another refresh
            // that swaps in the picture.
            if (picture.getDrawable() != null) {
                image.setImageDrawable(picture.getDrawable());
            } else {
                image.setImageResource(StoresModule.ResourceConfig.banner_default);
            }
        }
    }

    @Override
    public void onResume() {
        bannerModel_.addObserver(observer_);
        imageManager_.addObserver(observer_);
        refresh();
    }

    @Override
    public void onPause() {
        bannerModel_.deleteObserver(observer_);
        imageManager_.deleteObserver(observer_);
    }

    @Override
    public void onDestory() {
        // Removes both observers even if onPause was not called first, so no notification reaches
        // a destroyed tile.
        onPause();
        flipper_ = null;
    }

    /** A new answer, or a banner picture loaded. */
    private final Observer observer_ = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            Message msg = (Message) data;
            // The image manager notifies about every picture it loads. The arg1 check limits
            // refreshes to banner pictures, and msg_error messages are ignored.
            if (msg.what == R.id.msg_item || (msg.what == R.id.msg_drawable && msg.arg1 == R.id.image_banner_info)) {
                refresh();
            }
        }
    };
}
