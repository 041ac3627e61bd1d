/*
 * A main-screen tile whose data is pushed in through setters before getView runs. getView inflates
 * the layout only when there is no view to recycle, and attaches the click handler that opens the
 * store's news in a modal window. It then copies the stored name and date into the
 * MyStoreNewsTileView.
 */
package com.dorritor.global.modules.mystore_news;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.LayoutTileBase;
import com.dorritor.global.tile.Tile;

/**
 * The my-store news tile of the main screen: the store name and date of the latest news of the
 * user's my store. A tap opens that store's news.
 */
public class MyStoreNewsTile extends LayoutTileBase {

    /**
     * Zero until setStoreNo is called. The click handler reads it at tap time, so a later
     * setStoreNo changes which store a recycled view opens.
     */
    private long storeNo_ = 0L;
    private String storeName_;
    private long newsId_ = 0L;
    private long date_ = 0L;

    public MyStoreNewsTile(Fragment parent, int typeId) {
        super(parent, typeId);
    }

    public static class Creator implements Tile.Creator {
        private int typeId_ = 0;

        @Override
        public void onRegister(int typeId, String tileId) {
            // The factory passes the type id on registration, and every tile this creator builds
            // gets that id.
            typeId_ = typeId;
        }

        @Override
        public Tile create(Fragment parent) {
            return new MyStoreNewsTile(parent, typeId_);
        }
    }

    public void setStoreNo(long storeNo) {
        storeNo_ = storeNo;
    }

    public void setStoreName(String storeName) {
        storeName_ = storeName;
    }

    public void setNewsId(long newsId) {
        newsId_ = newsId;
    }

    /**
     * @param date milliseconds since the epoch
     */
    public void setDateText(long date) {
        date_ = date;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        // A recycled view keeps the listener it already has, which reads storeNo_ at tap time.
        if (convertView == null) {
            convertView = inflater.inflate(MyStoreNewsModule.ResourceConfig.my_store_news_fragment, parent, false);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TransitionContext context = new TransitionContext(getVerticalAxis(), getLayoutItem());
                    StoryManager.getInstance().openModalWindow(
                            "uniqloapp://mystore_news?store_no=" + storeNo_, context);
                }
            });
        }
        // The cast relies on the layout's root being a MyStoreNewsTileView.
        MyStoreNewsTileView view = (MyStoreNewsTileView) convertView;
        view.setStoreName(storeName_);
        // A date of zero means none was set, so the view keeps whatever date it already shows.
        if (date_ != 0L) {
            view.setDate(date_);
        }
        // Re-layout and redraw so that new text appears on a recycled view.
        view.requestLayout();
        view.invalidate();
        return convertView;
    }
}
