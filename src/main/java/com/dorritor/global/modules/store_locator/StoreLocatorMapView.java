/*
 * Draws the stores as circles on a ground with a 4×4 grid, placing each by latitude and longitude
 * in a frame that computeFrame fits around all stores and the user's position. setStores copies
 * the list, stores the position and recomputes the frame that x and y scale by, so it has to run
 * before a draw or tap means anything. onDraw and storeAt both map through the same x and y, so a
 * pin is tapped where it is drawn. Pins are numbered from 1 in list order, and a touch lifted on a
 * pin goes to the listener, otherwise to performClick.
 */
package com.dorritor.global.modules.store_locator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorritor.global.models.gen.StoreMasterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain map of stores (no maps library): the stores as numbered pins and the user's position
 * as a blue dot, placed by latitude and longitude in a frame around them, on a plain ground.
 * A tap on a pin reports its store to the OnStoreSelectedListener.
 */
public class StoreLocatorMapView extends View {

    public interface OnStoreSelectedListener {
        void onStoreSelected(StoreMasterItem item);
    }

    private static final float PIN_RADIUS_DP = 10.0f;

    /**
     * The view's own copy of the stores; setStores replaces its contents, and getStores returns
     * this list itself rather than a copy.
     */
    private final List<StoreMasterItem> items_ = new ArrayList<StoreMasterItem>();
    private final Paint groundPaint_ = new Paint();
    private final Paint gridPaint_ = new Paint();
    private final Paint pinPaint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint myStorePinPaint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint positionPaint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint_ = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index 0 is latitude and index 1 longitude, the reverse of the x, y order used when drawing.
     */
    private float[] position_ = null;
    private OnStoreSelectedListener listener_;
    /**
     * The frame in degrees set by computeFrame, which x and y map onto the view inside a margin.
     */
    private float minLat_, maxLat_, minLon_, maxLon_;

    public StoreLocatorMapView(Context context) {
        super(context);
        init();
    }

    public StoreLocatorMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        groundPaint_.setColor(0xffe8e4d8);
        gridPaint_.setColor(0xffffffff);
        gridPaint_.setStrokeWidth(2.0f);
        pinPaint_.setColor(0xffd0021b);
        myStorePinPaint_.setColor(0xff2e7d32);
        positionPaint_.setColor(0xff1e63d6);
        textPaint_.setColor(0xff000000);
        // Turns 12 dp into pixels, e.g. 24 px on a density-2 screen.
        textPaint_.setTextSize(12.0f * getResources().getDisplayMetrics().density);
    }

    /**
     * @param position {latitude, longitude} of the user, or null to show none
     */
    public void setStores(List<StoreMasterItem> items, float[] position) {
        items_.clear();
        if (items != null) {
            items_.addAll(items);
        }
        position_ = position;
        // The frame must be recomputed before invalidate, or the next draw would place pins by the
        // previous stores' bounds.
        computeFrame();
        invalidate();
    }

    public List<StoreMasterItem> getStores() {
        return items_;
    }

    public void setOnStoreSelectedListener(OnStoreSelectedListener listener) {
        listener_ = listener;
    }

    private void computeFrame() {
        // With neither stores nor a position no point is seen, so the bounds keep their previous
        // values (0 at first) and the widening below centres a 0.01° frame on them.
        boolean first = true;
        List<double[]> points = new ArrayList<double[]>();
        for (StoreMasterItem item : items_) {
            points.add(new double[] { item.getLatitude(), item.getLongitude() });
        }
        if (position_ != null) {
            points.add(new double[] { position_[0], position_[1] });
        }
        for (double[] p : points) {
            if (first) {
                minLat_ = maxLat_ = (float) p[0];
                minLon_ = maxLon_ = (float) p[1];
                first = false;
            } else {
                minLat_ = Math.min(minLat_, (float) p[0]);
                maxLat_ = Math.max(maxLat_, (float) p[0]);
                minLon_ = Math.min(minLon_, (float) p[1]);
                maxLon_ = Math.max(maxLon_, (float) p[1]);
            }
        }
        // At least about 1 km across, so a single store sits in the middle.
        float minSpan = 0.01f;
        // Widening also keeps x and y from dividing by zero; e.g. one store at 35.0, 139.7 gives
        // latitudes 34.995 to 35.005 and longitudes 139.695 to 139.705, so it lands in the middle.
        if (maxLat_ - minLat_ < minSpan) {
            float c = (maxLat_ + minLat_) / 2;
            minLat_ = c - minSpan / 2;
            maxLat_ = c + minSpan / 2;
        }
        if (maxLon_ - minLon_ < minSpan) {
            float c = (maxLon_ + minLon_) / 2;
            minLon_ = c - minSpan / 2;
            maxLon_ = c + minSpan / 2;
        }
    }

    private float pinRadius() {
        return PIN_RADIUS_DP * getResources().getDisplayMetrics().density;
    }

    /**
     * Maps longitude linearly between margins of two pin radii on each side; with a width of 1000
     * px and density 2 (a 40 px margin), minLon_ goes to 40 and maxLon_ to 960.
     */
    private float x(double lon) {
        float margin = pinRadius() * 2;
        return margin + (float) ((lon - minLon_) / (maxLon_ - minLon_)) * (getWidth() - 2 * margin);
    }

    /**
     * Latitude grows northwards but screen y grows downwards, so maxLat_ maps to the top margin
     * and minLat_ to the bottom.
     */
    private float y(double lat) {
        float margin = pinRadius() * 2;
        return margin + (float) ((maxLat_ - lat) / (maxLat_ - minLat_)) * (getHeight() - 2 * margin);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), groundPaint_);
        for (int i = 1; i < 4; i++) {
            canvas.drawLine(getWidth() * i / 4.0f, 0, getWidth() * i / 4.0f, getHeight(), gridPaint_);
            canvas.drawLine(0, getHeight() * i / 4.0f, getWidth(), getHeight() * i / 4.0f, gridPaint_);
        }
        // The position dot is drawn before the pins so that pins cover it.
        if (position_ != null) {
            canvas.drawCircle(x(position_[1]), y(position_[0]), pinRadius() * 0.6f, positionPaint_);
        }
        float r = pinRadius();
        // Drawn last to first so that pin 1 ends on top where pins overlap; storeAt scans first to
        // last and so returns that topmost pin.
        for (int i = items_.size() - 1; i >= 0; i--) {
            StoreMasterItem item = items_.get(i);
            float px = x(item.getLongitude());
            float py = y(item.getLatitude());
            canvas.drawCircle(px, py, r, "1".equals(item.getMyStoreFlag()) ? myStorePinPaint_ : pinPaint_);
            String label = String.valueOf(i + 1);
            // textPaint_ is shared by the white numbers and the black names, so its colour is set
            // again before each use.
            textPaint_.setColor(0xffffffff);
            // Moving left by half the text width centres the number horizontally, and moving down
            // a third of the text size roughly centres it vertically on the pin.
            canvas.drawText(label, px - textPaint_.measureText(label) / 2, py + textPaint_.getTextSize() / 3, textPaint_);
            // Names are drawn only when there are five stores or fewer, each cut with an ellipsis
            // to half the view width and placed right of its pin.
            if (items_.size() <= 5 && item.getName() != null) {
                textPaint_.setColor(0xff000000);
                CharSequence name = TextUtils.ellipsize(item.getName(), textPaint_, getWidth() / 2.0f, TextUtils.TruncateAt.END);
                canvas.drawText(name, 0, name.length(), px + r * 1.2f, py + textPaint_.getTextSize() / 3, textPaint_);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on ACTION_DOWN is what makes the view receive the matching ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            StoreMasterItem hit = storeAt(event.getX(), event.getY());
            if (hit != null && listener_ != null) {
                listener_.onStoreSelected(hit);
                return true;
            }
            // A touch off every pin, or one with no listener set, falls back to the normal click
            // handling.
            return performClick();
        }
        return super.onTouchEvent(event);
    }

    /**
     * @return the store whose pin covers (x, y), the nearest one first, or null.
     */
    public StoreMasterItem storeAt(float x, float y) {
        // The hit area is 1.5 pin radii, a little larger than the drawn pin.
        float r = pinRadius() * 1.5f;
        for (StoreMasterItem item : items_) {
            float dx = x(item.getLongitude()) - x;
            float dy = y(item.getLatitude()) - y;
            if (dx * dx + dy * dy <= r * r) {
                return item;
            }
        }
        return null;
    }
}
