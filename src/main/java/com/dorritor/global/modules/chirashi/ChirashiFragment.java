/*
 * The flyer screen shows this week's flyer: its period and either its front or its back picture.
 * It reads the NORMAL flyer from ChirashiModel and the pictures from ImageManager. It listens to
 * both models only between onResume and onPause. Every model message, the flip button and onResume
 * itself lead to showItem, which redraws everything from the model's current state. The only state
 * the fragment keeps is backShown_. If onResume finds no flyer yet, it asks the model to load one.
 * A failure reaches showError, which shows the error view only when there is no flyer at all.
 */
package com.dorritor.global.modules.chirashi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.common.DigestUtil;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.DateTimeHandler;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.models.gen.ChirashiItem;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.UserSettingsModel;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

/**
 * The flyer screen ("uniqloapp://chirashi"): the period of this week's flyer and its picture, which
 * the menu bar's button flips between front and back. The layout and texts come from
 * ChirashiModule.ResourceConfig.
 */
public class ChirashiFragment extends UQFragment {
    private static final String LOG_TAG = "ChirashiFragment";
    /**
     * One directory holds the pictures of both sides; getCachePath names each file after its URL's
     * digest.
     */
    private static final String CACHE_NAME = "chirashi"; // 画像キャッシュディレクトリ名
    /** ImageManager id (arg2) of the front and back pictures. */
    private static final int SIDE_FRONT = 0;
    /**
     * Passed to getOrCreate only when the descriptor is first made, so a descriptor that
     * ImageManager already has keeps the side it was created with.
     */
    private static final int SIDE_BACK = 1;

    private final ChirashiModel chirashiModel_ = ModelStore.get(ModelKey.CHIRASHI);
    private final ImageManager imageManager_ = ModelStore.get(ModelKey.IMAGE_MANAGER);

    private TextView periodView_;
    private ImageView imageView_;
    private View progressView_;
    private View errorView_;
    private ChirashiMenuBarView menuBar_;

    /** True while the back of the flyer is shown. */
    private boolean backShown_ = false;

    /**
     * Both sides are requested under R.id.image_chirashi, so a finished download of either side
     * redraws the screen; showItem then picks the side to show from backShown_.
     */
    private final Observer observer_ = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            final Message msg = (Message) data;
            if (msg.what == R.id.msg_item) {
                showItem();
            } else if (msg.what == R.id.msg_error) {
                showError();
            } else if (msg.what == R.id.msg_drawable && msg.arg1 == R.id.image_chirashi) {
                showItem();
            }
        }
    };

    public static ChirashiFragment newInstance(FragmentFactory factory) {
        return factory.createFragment(ChirashiFragment.class, new Bundle());
    }

    @Override
    protected View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All views are taken here. showItem and showError check for null views because an
        // observer message can arrive before this has run.
        final View view = inflater.inflate(ChirashiModule.ResourceConfig.view_chirashi, container, false);
        periodView_ = (TextView) view.findViewById(R.id.message);
        imageView_ = (ImageView) view.findViewById(R.id.imageView);
        progressView_ = view.findViewById(R.id.progressBar);
        errorView_ = view.findViewById(R.id.no_items);
        menuBar_ = (ChirashiMenuBarView) view.findViewById(R.id.chirashi_menu_bar);
        menuBar_.setChirashiMenuButtonOnClickListener(new ChirashiMenuBarView.ChirashiMenuButtonOnClickListener() {
            @Override
            public void onClick(ChirashiMenuBarView v, ChirashiMenuBarView.ButtonType buttonType) {
                if (buttonType == ChirashiMenuBarView.ButtonType.BACK_OR_FRONT) {
                    // The flip only toggles the flag. showItem fetches or downloads the other
                    // side's picture, and it resets the flag when the flyer has no back.
                    backShown_ = !backShown_;
                    showItem();
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getParentNavigationFragment().setNavigationTitle(getString(ChirashiModule.ResourceConfig.chirashi_title));
        // The observers are added before showItem, so a download that showItem starts cannot
        // finish unnoticed.
        chirashiModel_.addObserver(observer_);
        imageManager_.addObserver(observer_);
        showItem();
        // The model is asked only when it has no NORMAL flyer, from its cache or an earlier
        // answer. startRequest may also return at once, when the model is busy or there is no
        // start answer yet. A flyer that is already shown therefore stays as it is.
        if (chirashiModel_.getChirashiItemWithType(ChirashiModel.ChirashiType.NORMAL) == null) {
            try {
                chirashiModel_.startRequest();
            } catch (Exception e) {
                Log.e(LOG_TAG, "chirashi request failed", e);
                // This covers only exceptions thrown synchronously; failures reported later arrive
                // as msg_error through the observer.
                showError();
            }
        }
    }

    @Override
    public void onPause() {
        // Removing the observers on pause means messages that arrive while paused are lost.
        // onResume makes up for this by calling showItem again.
        chirashiModel_.deleteObserver(observer_);
        imageManager_.deleteObserver(observer_);
        super.onPause();
    }

    /**
     * Shows the period and the current side of the NORMAL flyer; the progress bar until the data
     * and the picture are there. A flyer without a back disables the flip button.
     */
    private void showItem() {
        // periodView_ is set only in onCustomCreateView, so any earlier call draws nothing.
        if (periodView_ == null) {
            return;
        }
        final ChirashiItem item = chirashiModel_.getChirashiItemWithType(ChirashiModel.ChirashiType.NORMAL);
        // With no flyer the progress bar stays up; showError takes it down again if the request
        // fails.
        if (item == null) {
            progressView_.setVisibility(View.VISIBLE);
            return;
        }
        errorView_.setVisibility(View.GONE);
        // The flyer is seen: the tile's NEW mark goes off.
        final UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();
        // The flag is written only when it is set, which avoids a commit on every redraw.
        // ChirashiModel sets it again only when the flyer's start date changes.
        if (pref.isChirashiNew()) {
            final UserSettingsModel.Editor editor = pref.edit();
            pref.setChirashiNew(false, editor);
            editor.commit();
        }
        final String[] weekArray = getResources().getStringArray(ChirashiModule.ResourceConfig.chirashi_week_list);
        final String dateFormat = getString(ChirashiModule.ResourceConfig.chirashi_date_format);
        // The format gets two arguments, start first and end second. Each is a date written with
        // the configured format, and its weekday name comes from the configured week list.
        final String period = String.format(getString(ChirashiModule.ResourceConfig.chirashi_title_format),
                DateTimeHandler.getDateAndWeekStringFromDate(item.getStartDatetime(), dateFormat, weekArray),
                DateTimeHandler.getDateAndWeekStringFromDate(item.getEndDatetime(), dateFormat, weekArray));
        periodView_.setText(period);

        final boolean hasBack = !TextUtils.isEmpty(item.getBackImageUrl());
        if (!hasBack) {
            // If a newer flyer has no back while the back was shown, this falls back to the front.
            // Without it the empty back URL would blank the picture.
            backShown_ = false;
        }
        menuBar_.setButtonState(ChirashiMenuBarView.ButtonType.BACK_OR_FRONT, hasBack);

        final String url = backShown_ ? item.getBackImageUrl() : item.getFrontImageUrl();
        // If the side has no picture, nothing is downloaded and the spinner is removed.
        if (TextUtils.isEmpty(url)) {
            imageView_.setImageDrawable(null);
            progressView_.setVisibility(View.GONE);
            return;
        }
        // An existing descriptor is reused; one is made only for a URL ImageManager does not have
        // yet.
        ImageManager.ImageDescriptor desc = imageManager_.tryGet(url);
        if (desc == null) {
            desc = imageManager_.getOrCreate(url, getCachePath(url), R.id.image_chirashi,
                    backShown_ ? SIDE_BACK : SIDE_FRONT);
        }
        final Drawable drawable = desc.getDrawable();
        imageView_.setImageDrawable(drawable);
        if (drawable == null) {
            progressView_.setVisibility(View.VISIBLE);
            // The picture is shown later, when the msg_drawable message for R.id.image_chirashi
            // calls showItem again.
            desc.startDownload();
        } else {
            progressView_.setVisibility(View.GONE);
        }
    }

    private void showError() {
        if (errorView_ == null) {
            return;
        }
        progressView_.setVisibility(View.GONE);
        // After a failed request the error view appears only if there is still no flyer; a cached
        // flyer stays visible.
        if (chirashiModel_.getChirashiItemWithType(ChirashiModel.ChirashiType.NORMAL) == null) {
            errorView_.setVisibility(View.VISIBLE);
        }
    }

    private String getCachePath(String url) {
        final Context context = getActivity().getApplicationContext();
        // getExternalFilesDir returns null when external storage is not available, so the app's
        // private directory is used instead.
        File dir = context.getExternalFilesDir(CACHE_NAME);
        if (dir == null) {
            dir = context.getDir(CACHE_NAME, Context.MODE_PRIVATE);
        }
        dir.mkdirs();
        // The file name is the SHA-1 of the URL, so the same URL always maps to the same file and
        // different URLs to different files.
        return new File(dir, DigestUtil.sha1(url)).getAbsolutePath();
    }
}
