/*
 * Builds the barcode menu screen and sends each button click to a new pushed window. All four
 * buttons share one click handler, this fragment, which tells them apart by view id. The QR scan
 * button is shown and wired only when the start model already holds an answer whose
 * qr_scan_available is "1". That check happens once, when the view is built.
 */
package com.dorritor.global.modules.barcode.scan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.R;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelStore;
import com.dorritor.global.models.gen.Start;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.modules.barcode.BarcodeModule;
import com.dorritor.global.story.StoryManager;

/**
 * The barcode menu: barcode scan, QR code scan (when the start answer makes it available), manual
 * input and the scan history, each pushed onto this window.
 */
public class BarcodeMenuFragment extends UQFragment implements View.OnClickListener {

    /**
     * Built through the factory with an empty bundle; the menu reads no arguments.
     */
    public static BarcodeMenuFragment newInstance(FragmentFactory fragmentFactory) {
        return fragmentFactory.createFragment(BarcodeMenuFragment.class, new Bundle());
    }

    @Override
    public View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(BarcodeModule.ResourceConfig.barcode_menu, container, false);

        view.findViewById(R.id.s_button_barcode_scan).setOnClickListener(this);
        view.findViewById(R.id.s_button_barcode_input).setOnClickListener(this);
        view.findViewById(R.id.s_button_barcode_scan_history).setOnClickListener(this);

        // The start answer's qr_scan_available is "1" where QR codes may be scanned.
        final View qrButton = view.findViewById(R.id.s_button_qr_code_scan);
        // Read once at view creation; a start answer that arrives later does not show the button
        // until the view is built again.
        final Start start = ((StartModel) ModelStore.get(ModelKey.START)).getResult();
        // Calling equals on the literal accepts a null flag: a missing value hides the button the
        // same way "0" does.
        if (start != null && "1".equals(start.getQrScanAvailable())) {
            qrButton.setVisibility(View.VISIBLE);
            qrButton.setOnClickListener(this);
        } else {
            // A hidden button also gets no listener, so it never reaches the QR branch of onClick.
            qrButton.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setNavigationTitle(getString(R.string.barcode_menu_title));
    }

    @Override
    public void onClick(View v) {
        final FragmentFactory fragmentFactory = FragmentFactory.getInstance();
        final StoryManager storyManager = StoryManager.getInstance();
        final int id = v.getId();
        if (id == R.id.s_button_barcode_scan) {
            // The same scan fragment serves both buttons; the second argument is false here and
            // true for the QR button.
            storyManager.openPushWindow(BarcodeScanFragment.newInstance(fragmentFactory, false));
        } else if (id == R.id.s_button_qr_code_scan) {
            storyManager.openPushWindow(BarcodeScanFragment.newInstance(fragmentFactory, true));
        } else if (id == R.id.s_button_barcode_input) {
            storyManager.openPushWindow(BarcodeInputFragment.newInstance(fragmentFactory));
        } else if (id == R.id.s_button_barcode_scan_history) {
            // Ids not listed fall through and do nothing.
            storyManager.openPushWindow(BarcodeHistoryFragment.newInstance(fragmentFactory));
        }
    }
}
