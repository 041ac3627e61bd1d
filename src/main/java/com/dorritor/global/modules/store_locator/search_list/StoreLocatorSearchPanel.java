/*
 * Lays out its children vertically and shows or hides every child except the open/close button, so
 * the bar stays on screen while the form collapses. Once inflation finishes, a tap on that button
 * switches between open() and close(). open() shows the form and fades it in over
 * ANIMATION_DURATION milliseconds, while close() and the NoAnimation variants change visibility at
 * once. open_ is the only state; open() and close() do nothing when the panel is already in the
 * requested state.
 */
package com.dorritor.global.modules.store_locator.search_list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.dorritor.global.R;

/**
 * The search panel above the store list: the search form and, below it, the open/close button
 * (store_locator_search_panel_open_close_button), which stays visible when the panel is closed
 * and toggles it when tapped.
 */
public class StoreLocatorSearchPanel extends LinearLayout {

    private static final long ANIMATION_DURATION = 200L;

    /**
     * Starts true to match children inflated visible; only openNoAnimation and closeNoAnimation
     * change it, and isOpen() reports it to the click handler.
     */
    private boolean open_ = true;

    public StoreLocatorSearchPanel(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public StoreLocatorSearchPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up only after inflation because the XML children are not attached yet in the
        // constructors; without the button, the panel can still be toggled by calling open() and
        // close().
        View button = findViewById(R.id.store_locator_search_panel_open_close_button);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOpen()) {
                        close();
                    } else {
                        open();
                    }
                }
            });
        }
    }

    public boolean isOpen() {
        return open_;
    }

    public void open() {
        if (!open_) {
            openNoAnimation();
            // One animation instance is started on every form child, so they all fade together
            // from transparent to opaque after they have been made visible.
            Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(ANIMATION_DURATION);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getId() != R.id.store_locator_search_panel_open_close_button) {
                    child.startAnimation(fadeIn);
                }
            }
        }
    }

    public void close() {
        if (open_) {
            closeNoAnimation();
        }
    }

    public void openNoAnimation() {
        setFormVisibility(View.VISIBLE);
        open_ = true;
    }

    public void closeNoAnimation() {
        setFormVisibility(View.GONE);
        open_ = false;
    }

    private void setFormVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() != R.id.store_locator_search_panel_open_close_button) {
                // Stops any fade started by open() before the visibility changes, so a child being
                // hidden or shown again does not carry on with an old fade.
                child.clearAnimation();
                child.setVisibility(visibility);
            }
        }
    }
}
