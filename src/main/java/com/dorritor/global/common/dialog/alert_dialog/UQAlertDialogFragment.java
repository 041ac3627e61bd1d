/*
 * Support DialogFragment built through FragmentFactory, with the title and message in its
 * arguments. The button setters store labels and listeners in fields, and onCreateView reads them
 * once to decide which buttons show, so the setters must be called before the view is created. The
 * title also chooses the dialog style in onCreate.
 */
package com.dorritor.global.common.dialog.alert_dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.common.dialog.CommonDialogModule;
import com.dorritor.global.fragments.FragmentFactory;

/**
 * A message with up to two buttons (layout CommonDialogModule.ResourceConfig.alert_dialog). A
 * button shows when it was given a listener, which decides what the tap does (dismiss included);
 * with neither given, one OK button dismisses the dialog.
 */
public class UQAlertDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    /**
     * Held in fields rather than in the arguments, so a dialog recreated by the framework comes
     * back without them and shows the single OK button.
     */
    private String positiveLabel_;
    private View.OnClickListener positiveListener_;
    private String negativeLabel_;
    private View.OnClickListener negativeListener_;

    /**
     * @param title null for a dialog without title.
     */
    public static UQAlertDialogFragment newInstance(FragmentFactory factory, String title, String message) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        return factory.createFragment(UQAlertDialogFragment.class, args);
    }

    public void setPositiveButtonClickListener(String label, View.OnClickListener listener) {
        positiveLabel_ = label;
        positiveListener_ = listener;
    }

    public void setNegativeButtonClickListener(String label, View.OnClickListener listener) {
        negativeLabel_ = label;
        negativeListener_ = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is built, which is why the title check sits in
        // onCreate; a null title removes the title area.
        if (getArguments().getString(ARG_TITLE) == null) {
            setStyle(STYLE_NO_TITLE, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(CommonDialogModule.ResourceConfig.alert_dialog, container, false);
        String title = getArguments().getString(ARG_TITLE);
        if (title != null) {
            getDialog().setTitle(title);
        }
        ((TextView) view.findViewById(R.id.message)).setText(getArguments().getString(ARG_MESSAGE));

        Button ok = (Button) view.findViewById(R.id.btn_ok);
        Button cancel = (Button) view.findViewById(R.id.btn_cancel);
        // Neither listener gives one OK button that dismisses. Only a positive listener shows OK
        // with its label and hides cancel. Only a negative listener hides OK and shows cancel.
        // Both listeners show both buttons.
        if (positiveListener_ == null && negativeListener_ == null) {
            ok.setText(R.string.alert_dialog_ok);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            configureButton(ok, positiveLabel_, positiveListener_);
        }
        configureButton(cancel, negativeLabel_, negativeListener_);
        return view;
    }

    private static void configureButton(Button button, String label, View.OnClickListener listener) {
        // Uses GONE rather than INVISIBLE, so a missing button also takes no layout space.
        if (listener == null) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(label);
            // A null label with a listener still shows the button, with empty text.
            button.setOnClickListener(listener);
        }
    }
}
