/*
 * Shows the AR menu with a scan button and a history button, and pushes the camera screen or the
 * history screen when they are clicked. The layout comes from ArCameraModule's resource config
 * when it is nonzero, and otherwise from the default menu layout. The scan button is enabled only
 * when at least one camera exists and camera 0 does not face the front.
 */
package com.dorritor.global.modules.chirashi_scan;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.story.StoryManager;

public class ArCameraMenuFragment extends UQFragment implements View.OnClickListener {
	public static ArCameraMenuFragment newInstance(FragmentFactory fragmentFactory) {
		return fragmentFactory.createFragment(ArCameraMenuFragment.class, new Bundle());
	}

	public ArCameraMenuFragment() {
	}

	@Override
	protected void writeActionLog() {
		// This delegates to the superclass without adding anything.
		super.writeActionLog();
	}
	
    @Override
    public View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	int layoutId = 0;
    	// A value of 0 means no override has been configured.
    	if(ArCameraModule.ResourceConfig.ar_menu_fragment != 0) {
    		layoutId = ArCameraModule.ResourceConfig.ar_menu_fragment;
    	} else {
    		layoutId = R.layout.ar_camera_menu;
    	}
    	
        final View view = inflater.inflate(layoutId, container, false);
        
        View btnScan = view.findViewById(R.id.s_button_ar_scan);
        
        final int cameraNum = Camera.getNumberOfCameras();
        // Only camera id 0 is inspected, so a device whose first camera faces the front cannot
        // scan even if it has a rear camera.
        final int defaultCameraId = 0;
        if(cameraNum >= 1){
        	Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        	Camera.getCameraInfo(defaultCameraId, cameraInfo);
    		if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            	btnScan.setEnabled(false);
            }
    		else {
            	btnScan.setEnabled(true);
            	btnScan.setOnClickListener(this);
    		}
        }
        else{
        	btnScan.setEnabled(false);
        }
        // The listener is attached in every case; a disabled button still delivers no clicks.
        btnScan.setOnClickListener(this);
        
		view.findViewById(R.id.s_button_ar_scan_history).setOnClickListener(this);
        
        return view;
    }

	@Override
	public void onResume() {
		super.onResume();
		getParentNavigationFragment().setNavigationTitle(getString(R.string.ar_camera_window_title_menu));
		getParentNavigationFragment().setNavigationBarHidden(false, false);
	}

    @Override
    public void onClick(View v) {
  	  final FragmentFactory fragmentFactory = FragmentFactory.getInstance();
        // Buttons are told apart by view id, and a click on any other view is ignored.
        if(v.getId() == R.id.s_button_ar_scan) {
      	  ArCameraFragment fragment = ArCameraFragment.newInstance(fragmentFactory);
      	  StoryManager.getInstance().openPushWindow(fragment);
        }
        else if(v.getId() == R.id.s_button_ar_scan_history) {
        	ArCameraHistoryFragment fragment = ArCameraHistoryFragment.newInstance(fragmentFactory);
      	  StoryManager.getInstance().openPushWindow(fragment);
        }
    }
}
