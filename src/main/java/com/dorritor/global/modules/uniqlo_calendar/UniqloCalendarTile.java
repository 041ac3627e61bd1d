/*
 * Binds the tile's single TextView. refresh writes three lines of text and sets the left and top
 * compound drawables, all taken from the module's parallel arrays at the weather index. The index
 * comes from the weather id saved by the model, so the tile shows the last saved weather, or the
 * default, even before any request. refresh runs on bind, on resume, and on msg_item while the
 * tile is observed between onResume and onPause.
 */
package com.dorritor.global.modules.uniqlo_calendar;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.fragments.TransitionContext;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.LayoutTileBase;
import com.dorritor.global.tile.Tile;

import java.text.DateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * The calendar tile of the main screen: today's date in the module's locale and the weather of the
 * calendar model's latest answer (its name, text, picture and left image). A tap opens the start
 * answer's calendar page.
 */
public class UniqloCalendarTile extends LayoutTileBase {

    /**
     * The tile creator, registered for the UNIQLO_CALENDAR gadget by UniqloCalendarModule.
     */
    public static class Creator implements Tile.Creator {
        private final UniqloCalendarModule module_;
        /**
         * Type id received at registration and passed to every tile this creator makes.
         */
        private int typeId_;

        public Creator(UniqloCalendarModule module) {
            module_ = module;
        }

        @Override
        public void onRegister(int typeId, String tileId) {
            typeId_ = typeId;
        }

        @Override
        public Tile create(Fragment parent) {
            return new UniqloCalendarTile(parent, typeId_, module_);
        }
    }

    private final UniqloCalendarModule module_;
    /**
     * Looked up when the tile is constructed, under the key that the module's onLoadModule
     * registers.
     */
    private final UniqloCalendarModel model_ = ModelStore.get(ModelKey.UNIQLO_CALENDAR);
    private TextView view_;

    public UniqloCalendarTile(Fragment parent, int typeId, UniqloCalendarModule module) {
        super(parent, typeId);
        module_ = module;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(UniqloCalendarModule.ResourceConfig.tile_uniqlo_calendar, parent, false);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The calendar title and URL are read at tap time and turned into an in-app
                    // web link by GlobalConfig.
                    Start start = ((StartModel) ModelStore.get(ModelKey.START)).getResult();
                    StoryManager.getInstance().openModalWindow(
                            GlobalConfig.APP_SCHEMA_WebSchema(start.getUniqloCalendarTitle(), start.getUniqloCalendarUrl()),
                            new TransitionContext(getVerticalAxis(), getLayoutItem()));
                }
            });
        }
        // The root of the inflated layout is cast to a TextView, so the layout must be a single
        // TextView.
        view_ = (TextView) convertView;
        refresh();
        return convertView;
    }

    private void refresh() {
        if (view_ == null) {
            return;
        }
        Resources res = view_.getResources();
        int index = module_.getWeatherIndex(res, model_.getWeatherId());
        TypedArray texts = res.obtainTypedArray(module_.textArrayId_);
        TypedArray drawables = res.obtainTypedArray(module_.drawablesArrayId_);
        TypedArray leftImages = res.obtainTypedArray(module_.leftImagesArrayId_);
        // Produces "date\nname\ntext". The medium-style date in the module's locale is taken when
        // refresh runs, so it changes only on the next refresh.
        view_.setText(DateFormat.getDateInstance(DateFormat.MEDIUM, module_.locale_).format(new Date()) + "\n"
                + res.getStringArray(module_.nameArrayId_)[index] + "\n" + texts.getString(index));
        // The left image goes to the left and the weather drawable to the top; both use their
        // intrinsic bounds.
        view_.setCompoundDrawablesWithIntrinsicBounds(leftImages.getDrawable(index), drawables.getDrawable(index), null, null);
        // The typed arrays are recycled only after their drawables and strings have been read.
        texts.recycle();
        drawables.recycle();
        leftImages.recycle();
    }

    @Override
    public void onResume() {
        model_.addObserver(observer_);
        refresh();
    }

    @Override
    public void onPause() {
        model_.deleteObserver(observer_);
    }

    @Override
    public void onDestory() {
        onPause();
        // With the view dropped, a refresh that arrives later returns at once.
        view_ = null;
    }

    private final Observer observer_ = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            // Only msg_item refreshes; an error leaves the last weather on screen.
            if (((Message) data).what == R.id.msg_item) {
                refresh();
            }
        }
    };
}
