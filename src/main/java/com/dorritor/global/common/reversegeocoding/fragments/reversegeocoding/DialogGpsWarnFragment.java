/*
 * Builds an alert from the resource ids in ReverseGeoCodingModule.ResourceConfig. The positive
 * button hands an intent for the system location-source settings to StoryManager, and the negative
 * button, labelled through GlobalConfig, only dismisses the dialog.
 */
package com.dorritor.global.common.reversegeocoding.fragments.reversegeocoding;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.common.reversegeocoding.ReverseGeoCodingModule;
import com.dorritor.global.story.StoryManager;

/**
 * Tells the user that no location provider is on: the store search cannot know where they are.
 * Its button opens the location settings.
 */
public class DialogGpsWarnFragment extends DialogFragment {

    /**
     * Takes no arguments, because the dialog reads only the static resource config.
     */
    public static DialogGpsWarnFragment newInstance() {
        return new DialogGpsWarnFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is built in onCreateDialog, so a recreated fragment rebuilds it from the same
        // ids.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ReverseGeoCodingModule.ResourceConfig.gps_error_dialog_title);
        builder.setMessage(ReverseGeoCodingModule.ResourceConfig.gps_error_dialog_description);
        builder.setPositiveButton(ReverseGeoCodingModule.ResourceConfig.gps_make_it_clear,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // NEW_TASK starts the settings screen in a task of its own.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        StoryManager.getInstance().openExternalApp(intent);
                    }
                });
        // With a null listener, the button only dismisses the dialog.
        builder.setNegativeButton(GlobalConfig.getStringOK(getActivity()), null);
        return builder.create();
    }
}
