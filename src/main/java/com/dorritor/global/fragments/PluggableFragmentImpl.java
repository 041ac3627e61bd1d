/*
 * Keeps a fragment's plugin list and forwards each lifecycle callback to the plugins in the order
 * they were added. On attach it also tells every observer held by the UQFragmentManager that the
 * target fragment attached.
 */
package com.dorritor.global.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dorritor.global.common.UQFragmentManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PluggableFragmentImpl implements PluggableFragment {

	private final ArrayList<FragmentPlugin> localPlugIns_ = new ArrayList<FragmentPlugin>();
	private final Fragment targetFragment_;
	private UQFragmentManager fragmentManager_;
	
	public PluggableFragmentImpl(UQFragmentManager fragmentManager, Fragment targetFragment){
		fragmentManager_ = fragmentManager;
		targetFragment_ = targetFragment;
	}
	
	public void onAttach(Activity activity) {
		// Because the list is emptied first, the plugin loop below reaches only plugins that
		// observers added during their onAttach.
		localPlugIns_.clear(); // とりあえず初期化

		Iterator<?> iterator = fragmentManager_.getObservers().iterator();
		while(iterator.hasNext()) {
			// Every registered observer must be a UQFragmentObserver, or this cast throws.
			UQFragmentObserver observer =  (UQFragmentObserver)iterator.next();
			observer.onAttach(targetFragment_, activity);
		}
		
		iterator = getPlugins().iterator();
		while(iterator.hasNext()) {
			FragmentPlugin p =  (FragmentPlugin)iterator.next();
			p.onAttach(activity);
		}
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		// These loops use ArrayList iterators, so adding or removing a plugin inside a callback
		// throws ConcurrentModificationException.
		for(FragmentPlugin p : getPlugins()){
			p.onActivityCreated(savedInstanceState);
		}
	}
	
	public void onStart() {
		for(FragmentPlugin p : getPlugins()){
			p.onStart();
		}
	}
	
	public void onResume() {
		for(FragmentPlugin p : getPlugins()){
			p.onResume();
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		for(FragmentPlugin p : getPlugins()){
			p.onConfigurationChanged(newConfig);
		}
	}

	public void onPause() {
		for(FragmentPlugin p : getPlugins()){
			p.onPause();
		}
	}
	
	public void onStop() {
		for(FragmentPlugin p : getPlugins()){
			p.onStop();
		}
	}

    public void onDestroyView() {
		for(FragmentPlugin p : getPlugins()){
			p.onDestroyView();
		}
	}	
	
    public void onDestroy() {
		for(FragmentPlugin p : getPlugins()){
			p.onDestroy();
		}
	}

	
	/**
	 * Returns the backing list itself, so changes made through it change the plugins that get
	 * callbacks.
	 */
	public List<FragmentPlugin> getPlugins() {
		return localPlugIns_;
	}
	
	public void addPlugin(FragmentPlugin p) {
		// Duplicates are allowed; a plugin added twice receives each callback twice.
		localPlugIns_.add(p);
	}
	
	public void deletePlugin(FragmentPlugin p) {
		// Removes only the first equal entry.
		localPlugIns_.remove(p);
	}
	
	public int countPlugins() {
		return localPlugIns_.size();
	}
	
	public void clearPlugins() {
		localPlugIns_.clear();
	}
	
	public UQFragmentManager getUQFragmentManager() {
		return fragmentManager_;
	}
	
	public void setUQFragmentManager(UQFragmentManager fragmentManager) {
		fragmentManager_ = fragmentManager;
	}
	

}
