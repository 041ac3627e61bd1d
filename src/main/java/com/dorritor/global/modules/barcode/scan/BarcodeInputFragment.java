/*
 * Lets the user type a barcode number, sends it to the barcode model and reacts to the model's
 * answer. Each edit updates the submit button through configureSubmitButton. A click calls submit,
 * which trims the text, hides the keyboard and starts asyncRequest. The observer, registered from
 * onResume to onPause, opens the item page in a pushed window on msg_item. On msg_api_result it
 * shows an alert with the API's message, and on msg_error a network error text.
 */
package com.dorritor.global.modules.barcode.scan;

import android.os.Bundle;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorritor.global.R;
import com.dorritor.global.common.UserInterfaceUtils;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.GetItemInfo;
import com.dorritor.global.modules.barcode.BarcodeModel;
import com.dorritor.global.modules.barcode.BarcodeModule;
import com.dorritor.global.story.StoryManager;

import java.util.Observable;
import java.util.Observer;

/**
 * Looks up an item by a barcode number typed by the user. An empty number is refused: the submit
 * button stays disabled and sends nothing while the field holds no digits.
 */
public class BarcodeInputFragment extends UQFragment {

    public static BarcodeInputFragment newInstance(FragmentFactory fragmentFactory) {
        return fragmentFactory.createFragment(BarcodeInputFragment.class, new Bundle());
    }

    /**
     * Obtained once per fragment instance; requests go out through this model and its answers come
     * back through the observer.
     */
    private final BarcodeModel model_ = ModelManager.getInstance().get(ModelKey.BARCODE);

    private EditText codeText_;
    private View submitButton_;

    /**
     * Attached only while resumed, so an answer reaches the screen that asked for it.
     */
    private final Observer observer_ = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            final Message msg = (Message) data;
            if (msg.what == R.id.msg_item) {
                // The item is read from the model, not from the message; a null item opens
                // nothing.
                final GetItemInfo item = model_.getNewItemInfo();
                if (item != null) {
                    StoryManager.getInstance().openPushWindow(getString(R.string.barcode_input_webview_title),
                            item.getItemInfoUrl());
                }
            } else if (msg.what == R.id.msg_api_result) {
                // Here msg.obj must hold the API's message text as a String.
                showAlertDialog((String) msg.obj);
            } else if (msg.what == R.id.msg_error) {
                showAlertDialog(getString(BarcodeModule.ResourceConfig.error_network));
            }
        }
    };

    @Override
    public View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(BarcodeModule.ResourceConfig.barcode_input, container, false);
        codeText_ = (EditText) view.findViewById(R.id.editShopLocatorSearch);
        submitButton_ = view.findViewById(R.id.barcode_submit_button);

        codeText_.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the button state always matches the trimmed text.
                configureSubmitButton();
            }
        });
        submitButton_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Sets the first state, since no text change has happened yet; an empty field leaves the
        // button disabled.
        configureSubmitButton();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title comes from the tag of the inflated root view, so the layout is where it is
        // defined.
        setNavigationTitle((String) getView().getTag());
        // An answer that arrives while the screen is paused reaches no observer here and is not
        // shown.
        model_.addObserver(observer_);
    }

    @Override
    public void onPause() {
        model_.deleteObserver(observer_);
        super.onPause();
    }

    private String getCode() {
        // Trimmed, so input of only spaces counts as empty: "  " gives "" with length 0.
        return codeText_.getText().toString().trim();
    }

    private void configureSubmitButton() {
        submitButton_.setEnabled(getCode().length() > 0);
    }

    private void submit() {
        final String code = getCode();
        // Rechecked here so submit refuses an empty code by itself, not only through the disabled
        // button.
        if (code.length() == 0) {
            return;
        }
        UserInterfaceUtils.hideSoftwareKeyboard(getActivity(), codeText_.getWindowToken());
        // Sends the trimmed code, for example " 4901234 " goes as "4901234".
        model_.asyncRequest(code);
    }

    private void showAlertDialog(String text) {
        // Nothing to restart here when the alert closes: the receiver's default does nothing.
        BarcodeScanAlertDialogFragment alertFragment = BarcodeScanAlertDialogFragment.newInstance(text,
                new ResultReceiver(null));
        alertFragment.show(getFragmentManager(), alertFragment.getClass().getName());
    }
}
