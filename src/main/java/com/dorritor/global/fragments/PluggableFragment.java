/*
 * Describes a fragment that keeps FragmentPlugin objects and a UQFragmentManager, and exposes the
 * fragment lifecycle callbacks so an implementation can forward them to its plugins.
 */
package com.dorritor.global.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dorritor.global.common.UQFragmentManager;

import java.util.List;

public interface PluggableFragment {

	public List<FragmentPlugin> getPlugins();
	public void addPlugin(FragmentPlugin p);
	public void deletePlugin(FragmentPlugin p);
	public int countPlugins();
	public void clearPlugins();
	public UQFragmentManager getUQFragmentManager();	
	public void setUQFragmentManager(UQFragmentManager fragmentManager);
			
	/**
	 * These match Fragment's own callbacks, so a Fragment subclass meets them with its normal
	 * overrides.
	 */
	public void onAttach(Activity activity);
	
    public void onActivityCreated(Bundle savedInstanceState);
	
    public void onStart();
	
    public void onResume();
	
	public void onConfigurationChanged(Configuration newConfig);

    public void onPause();
	
    public void onStop();
	
    public void onDestroyView();	
	
    public void onDestroy();
}
