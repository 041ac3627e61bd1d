/*
 * Holds no state beyond the type id. Each tap builds an explicit intent from the configured
 * package and class name and asks the package manager whether an activity resolves it. If one
 * does, the story manager launches it. Otherwise an alert is shown through the story manager: its
 * OK button opens the download link from resources in the browser, and its cancel button only
 * dismisses.
 */
package com.dorritor.global.modules.ut_camera;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.common.dialog.alert_dialog.UQAlertDialogFragment;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.tile.LayoutTileBase;
import com.dorritor.global.tile.Tile;

/**
 * The UT Camera tile of the main screen: a tap opens the UT Camera app (package and class of the
 * current LocalConfiguration); when it is not installed, a dialog offers its download page.
 */
public class UTCameraTile extends LayoutTileBase {

    /**
     * The tile creator, registered for the UT_CAMERA gadget by UTCameraModule.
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
            return new UTCameraTile(parent, typeId_);
        }
    }

    public UTCameraTile(Fragment parent, int typeId) {
        super(parent, typeId);
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(UTCameraModule.ResourceConfig.tile_ut_camera, parent, false);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUtCamera(v.getContext());
                }
            });
        }
        // Nothing is bound per call, so a recycled view is returned unchanged.
        return convertView;
    }

    private static void openUtCamera(final Context context) {
        GlobalConfig.LocalConfiguration config = GlobalConfig.getCurrentConfiguration();
        // The new-task flag starts the other app in its own task.
        Intent intent = new Intent().setClassName(config.getUtCameraPakage(), config.getUtCameraClassName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity returns null when no installed activity matches, so the launch is
        // attempted only when it can resolve.
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            StoryManager.getInstance().openExternalApp(intent);
            return;
        }
        // Built with a null title and the message from resources. The variable is final so the
        // button listeners can dismiss this same dialog.
        final UQAlertDialogFragment dialog = UQAlertDialogFragment.newInstance(FragmentFactory.getInstance(), null,
                context.getString(R.string.alert_dialog_ut_camera_message));
        dialog.setPositiveButtonClickListener(context.getString(R.string.external_app_nav_dialog_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the browser opens.
                dialog.dismiss();
                GlobalConfig.openBrowser(context.getString(UTCameraModule.ResourceConfig.ut_camera_google_play));
            }
        });
        dialog.setNegativeButtonClickListener(context.getString(R.string.external_app_nav_dialog_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        StoryManager.getInstance().openDialogFragment(dialog);
    }
}
