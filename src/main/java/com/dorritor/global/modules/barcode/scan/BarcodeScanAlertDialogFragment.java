/*
 * Shows a one-button alert with a given message and tells the caller, through a ResultReceiver
 * passed in at creation, each time the dialog is dismissed. The message and the receiver are both
 * carried in the fragment arguments rather than in fields.
 */
package com.dorritor.global.modules.barcode.scan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;

import com.dorritor.global.GlobalConfig;

public class BarcodeScanAlertDialogFragment  extends DialogFragment{

    /**
     * The OK button needs no action of its own, because closing the dialog already leads to
     * onDismiss, which does the notifying.
     */
    private DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
                     }
    };
        
    private static final String RESULT_RECEIVER = "RESULT_RECEIVER";
    private static final String RESULT_MESSAGE = "RESULT_MESSAGE";
    
    public static BarcodeScanAlertDialogFragment newInstance(String message, ResultReceiver resultReceiver) {
        Bundle args = new Bundle();
        args.putString(RESULT_MESSAGE, message);
        args.putParcelable(RESULT_RECEIVER, resultReceiver);
       
        BarcodeScanAlertDialogFragment fragment = new BarcodeScanAlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String text = getArguments().getString(RESULT_MESSAGE);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(text);
        builder.setPositiveButton(GlobalConfig.getStringOK(getActivity()), mOnClickListener);
        // Create the AlertDialog object and return it
        return builder.create();
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        
        // Result code 0 and an empty Bundle are sent on every dismissal, whatever closed the
        // dialog. The receiver must have been supplied to newInstance, since it is used here
        // without a null check.
        ResultReceiver resultReceiver = getArguments().getParcelable(RESULT_RECEIVER);
        resultReceiver.send(0, new Bundle());

    }
}
