/*
 * Builds one main-screen news tile that shows a NEW mark and the latest news picture, and opens a
 * news screen on tap. Creator records the type id handed to onRegister and passes it to every tile
 * it creates, so onRegister must run before create. getView binds a NewsTileView and calls
 * refresh, which reads the news model, image manager and user preferences fetched once in the
 * constructor. onResume attaches three observers whose updates all lead to refresh, onPause
 * detaches them, and onDestory detaches them and drops the view so any later refresh does nothing.
 */
package com.dorritor.global.modules.news;

import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.R;
import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.LayoutTileBase;
import com.dorritor.global.tile.Tile;

import java.util.Observable;
import java.util.Observer;

/**
 * The news tile of the main screen: the news title over the left square, the newest news picture
 * (NewsApiModel) in the right one, and a NEW mark while there is unread news. A tap opens the news
 * screen. A my-store news tile shows its texts and opens the my-store news.
 */
public class NewsTile extends LayoutTileBase {

    public enum NewsType {
        /** The app's news (tile_news), opening uniqloapp://uniqlo_news. */
        UNIQLO_NEWS,
        /** The my-store news (tile_store_news), opening uniqloapp://mystore_news. */
        MYSTORE_NEWS
    }

    /**
     * Creates the news tiles of one type.
     */
    public static class Creator implements Tile.Creator {
        private final NewsType newsType_;
        /**
         * Zero until onRegister stores the registered type id; create copies whatever value is
         * here when it runs.
         */
        private int typeId_;

        public Creator(NewsType newsType) {
            newsType_ = newsType;
        }

        @Override
        public void onRegister(int typeId, String tileId) {
            typeId_ = typeId;
        }

        @Override
        public Tile create(Fragment parent) {
            return new NewsTile(parent, typeId_, newsType_);
        }
    }

    private final NewsType newsType_;
    private final NewsApiModel newsModel_;
    private final ImageManager imageManager_;
    private final UserSettingsModel pref_;
    private NewsTileView view_;

    /**
     * The models are looked up once; the news model and image manager are null-checked before each
     * use.
     */
    public NewsTile(Fragment parent, int typeId, NewsType newsType) {
        super(parent, typeId);
        newsType_ = newsType;
        ModelManager mm = ModelManager.getInstance();
        newsModel_ = (NewsApiModel) mm.get(ModelKey.NEWS);
        imageManager_ = (ImageManager) mm.get(ModelKey.IMAGE_MANAGER);
        pref_ = mm.getUserPreferences();
    }

    public NewsType getNewsType() {
        return newsType_;
    }

    /** @return the screen a tap opens. */
    String getLinkUrl() {
        return newsType_ == NewsType.UNIQLO_NEWS ? "uniqloapp://uniqlo_news" : "uniqloapp://mystore_news";
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // The click listener is attached only on a fresh inflate; a recycled view keeps the
        // listener it already has.
        if (convertView == null) {
            // The layout root must be a NewsTileView, since it is cast below.
            int layoutId = newsType_ == NewsType.UNIQLO_NEWS ? NewsModule.ResourceConfig.tile_news : NewsModule.ResourceConfig.tile_store_news;
            convertView = inflater.inflate(layoutId, parent, false);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TransitionContext context = new TransitionContext(getVerticalAxis(), getLayoutItem());
                    StoryManager.getInstance().openModalWindow(getLinkUrl(), context);
                }
            });
        }
        // Kept so observer callbacks can redraw this view; refresh fills it now instead of waiting
        // for a notification.
        view_ = (NewsTileView) convertView;
        refresh();
        return convertView;
    }

    /** Shows the NEW mark and the newest picture as they are now. */
    private void refresh() {
        if (view_ == null) {
            return;
        }
        boolean appNews = newsType_ == NewsType.UNIQLO_NEWS;
        // Only the app-news type can show the NEW mark, and only while the preference reports
        // unread news; the my-store type always passes false here.
        view_.setNewMark(false, appNews && pref_.isUniqloNewsNew());
        // The news api holds the app's news; a my-store news tile has no picture of its own.
        ImageManager.ImageDescriptor image = (appNews && newsModel_ != null) ? newsModel_.getLatestImage() : null;
        view_.setBgDrawables(null, image != null ? image.getDrawable() : null);
    }

    @Override
    public void onResume() {
        // Observers are attached on each resume and removed on each pause, so notifications arrive
        // only while resumed; the refresh below catches up on changes made in between.
        if (newsModel_ != null) {
            newsModel_.addObserver(newsObserver_);
        }
        if (imageManager_ != null) {
            imageManager_.addObserver(imageObserver_);
        }
        pref_.addObserver(prefObserver_);
        refresh();
    }

    @Override
    public void onPause() {
        if (newsModel_ != null) {
            newsModel_.deleteObserver(newsObserver_);
        }
        if (imageManager_ != null) {
            imageManager_.deleteObserver(imageObserver_);
        }
        pref_.deleteObserver(prefObserver_);
    }

    @Override
    public void onDestory() {
        // Reuses onPause to detach the observers, then clears the view so any later refresh
        // returns at once.
        onPause();
        view_ = null;
    }

    private final Observer newsObserver_ = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // Expects each news-model notification to carry a Message, and redraws only for
            // msg_item.
            if (((Message) data).what == R.id.msg_item) {
                refresh();
            }
        }
    };

    private final Observer imageObserver_ = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            Message msg = (Message) data;
            // Redraws only when a drawable has arrived for the image_news slot named in arg1;
            // other images the manager loads are ignored.
            if (msg.what == R.id.msg_drawable && msg.arg1 == R.id.image_news) {
                refresh();
            }
        }
    };

    private final Observer prefObserver_ = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // Any preference change redraws, since the NEW mark depends on the unread-news
            // preference.
            refresh();
        }
    };
}
