/*
 * Builds a full-screen, transparent-window popup for one AR marker item. The owner sets price,
 * rate, review, goods image, tile pictures and a listener through setters, then shows the
 * fragment, and onCreateDialog copies those fields into the views. A tap on the background or the
 * close button reports cancel and then dismiss to the listener. A tap on one of up to three
 * picture tiles opens a push window for that schema's link, reports dismiss, records the item in
 * the camera model and closes the dialog.
 */
package com.dorritor.global.modules.chirashi_scan.popup_dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.models.gen.ARMarkerInfoItem;
import com.dorritor.global.models.gen.ARMarkerInfoItemSchema;
import com.dorritor.global.modules.chirashi_scan.ArCameraInfoItem;
import com.dorritor.global.modules.chirashi_scan.ArCameraModel;
import com.dorritor.global.modules.chirashi_scan.R;
import com.dorritor.global.story.StoryManager;

import java.util.Arrays;

public class ARPopupDialogFragment extends DialogFragment implements DialogInterface.OnDismissListener {

    /**
     * Tile view ids in display order; a tile's position here is also the schema index used when it
     * is tapped.
     */
    private static Integer[] threePicIds_ = { R.id.ar_camera_goods_pic_left, R.id.ar_camera_goods_pic_center,
            R.id.ar_camera_goods_pic_right };

    /**
     * Static, so it is shared by every instance, while the tile strings on the next line belong to
     * each instance.
     */
    private static Drawable[] threePicDrawable_ = { null, null, null };
    private String[] threePicString_ = { null, null, null };

    private String price_ = null;
    private String review_ = null;
    private float rate_;

    private Drawable goodsImage_;

    private DialogListener dialogListener_;

    private Dialog dialog_;

    /**
     * Background and close button taps, and the back key, report cancel before dismiss. The model
     * clears its marker in onCancel, so the fsm sees the dismiss after the marker is gone.
     */
    private View.OnClickListener listener_ = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onCancel(dialog_);
            dialog_.dismiss();
        }
    };

    /**
     * Forwards cancel and then dismiss to the listener; with no listener set, nothing is reported.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (dialogListener_ != null) {
            dialogListener_.onCancel();
            dialogListener_.onDismiss();
        }
    }

    public static ARPopupDialogFragment newInstance(FragmentFactory factory, ARMarkerInfoItem item) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("armarker_item", item);
        return factory.createFragment(ARPopupDialogFragment.class, bundle);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog_ = new Dialog(getActivity());
        // The no-title feature has to be requested before setContentView, or the window throws.
        dialog_.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog_.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog_.setContentView(R.layout.ar_camera_dialog_fragment);
        // A transparent window background leaves only the layout's own drawing visible around the
        // dialog body.
        dialog_.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog_.findViewById(R.id.dialog_background).setOnClickListener(listener_);
        dialog_.findViewById(R.id.btn_close).setOnClickListener(listener_);

        // The marker item comes from the arguments written by newInstance under the same key.
        final ARMarkerInfoItem infoItem = getArguments().getParcelable("armarker_item");
        final ARMarkerInfoItemSchema[] itemSchema = infoItem.getSchemas();

        ARPopupDialogView v = (ARPopupDialogView) dialog_.findViewById(R.id.uq_dialog_view);
        if (goodsImage_ != null) {
            v.setGoodsImageDrawable(goodsImage_);
        }
        // The name comes from the first schema, so the item needs at least one schema.
        v.setGoodsName(itemSchema[0].getTitle());

        v.setRate(rate_);

        // A null or empty price leaves whatever text the layout already shows; the review check
        // below works the same way.
        if (price_ != null && price_.length() > 0) {
            v.setPrice(price_);
        }
        if (review_ != null && review_.length() > 0) {
            v.setReview(review_);
        }

        // Tiles past the schema count are hidden: with two schemas, the right tile is GONE.
        for (int i = 0; i < threePicIds_.length; i++) {
            RelativeLayout picView = (RelativeLayout) dialog_.findViewById(threePicIds_[i]);

            if (i >= itemSchema.length) {
                picView.setVisibility(View.GONE);
            } else {

                ImageView picImageView =
                        (ImageView) picView.findViewById(R.id.ar_camera_goods_pic_image);
                if (threePicDrawable_[i] != null) {
                    picImageView.setImageDrawable(threePicDrawable_[i]);
                }

                TextView picTextView = (TextView) picView.findViewById(R.id.ar_camera_goods_pic_text);
                if (threePicString_[i] != null && threePicString_[i].length() > 0) {
                    picTextView.setText(threePicString_[i]);
                }

                picView.setClickable(true);
                picView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Recovers the schema index from the tapped tile's id, for example the
                        // centre id gives 1.
                        int picIndex = Arrays.asList(threePicIds_).indexOf(v.getId());

                        StoryManager.getInstance().openPushWindow(itemSchema[picIndex].getTitle(),
                                itemSchema[picIndex].getLinkUrl());
                        // This path does not report cancel, so the model keeps its marker and can
                        // restart the popup later.
                        if (dialogListener_ != null) {
                            dialogListener_.onDismiss();
                        }

                        ArCameraModel model = ModelStore.get(ModelKey.ArCamera);
                        // Records the item with a timestamp in whole seconds, together with the
                        // tapped tile index.
                        model.addRegist(new ArCameraInfoItem(infoItem, System.currentTimeMillis() / 1000), picIndex);

                        dialog_.dismiss();
                    }
                });
            }
        }

        return dialog_;
    }

    /**
     * Copies at most three entries, or fewer if pics is shorter; strings needs at least as many
     * entries as pics, up to three.
     */
    public void setThreePicStringAndDrawable(String[] strings, Drawable[] pics) {
        for (int i = 0; i < threePicDrawable_.length && i < pics.length; i++) {
            threePicDrawable_[i] = pics[i];
            threePicString_[i] = strings[i];
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * onCancel is only ever reported just before onDismiss, from the background, close-button and
     * cancel paths.
     */
    protected static interface DialogListener {
        public void onCancel();
        public void onDismiss();
    }

    public void setRate(float rate) {
        this.rate_ = rate;
    }

    public void setPrice(String price) {
        this.price_ = price;
    }

    public void setReview(String review) {
        this.review_ = review;
    }

    public void setGoodsImage(Drawable goodsImage) {
        this.goodsImage_ = goodsImage;
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener_ = dialogListener;
    }
}
