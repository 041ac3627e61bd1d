/*
 * Support Fragment that meets PluggableFragment by handing every plugin method and every lifecycle
 * callback to a PluggableFragmentImpl, which is bound to the UQFragmentManager singleton and to
 * this fragment.
 */
package com.dorritor.global.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dorritor.global.common.UQFragmentManager;

import java.util.List;

public class PluggableFragmentBase extends Fragment implements PluggableFragment {

	/**
	 * Created as the fragment is constructed, so plugins can be added at any time, though attach
	 * empties the list.
	 */
	private final PluggableFragmentImpl impl_ =
		new PluggableFragmentImpl(UQFragmentManager.getInstance(), this);
	
	public List<FragmentPlugin> getPlugins() {
		return impl_.getPlugins();
	}
	
	public void addPlugin(final FragmentPlugin p) {
		impl_.addPlugin(p);
	}
	
	public void deletePlugin(final FragmentPlugin p) {
		impl_.deletePlugin(p);
	}
	
	public int countPlugins() {
		return impl_.countPlugins();
	}
	
	public void clearPlugins() {
		impl_.clearPlugins();
	}
	
	public UQFragmentManager getUQFragmentManager() {
		return impl_.getUQFragmentManager();
	}
	
	public void setUQFragmentManager(UQFragmentManager fragmentManager) {
		impl_.setUQFragmentManager(fragmentManager);
	}

	/**
	 * The fragment's own attach runs first, then the impl, which clears the plugin list; plugins
	 * added before attach are lost.
	 */
	public void onAttach(Activity activity){
		super.onAttach(activity);
		impl_.onAttach(activity);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		impl_.onActivityCreated(savedInstanceState);
	}
	
	@Override
    public void onStart() {
		super.onStart();
		impl_.onStart();
	}
	
	@Override
    public void onResume() {
		super.onResume();
		impl_.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		impl_.onConfigurationChanged(newConfig);
	}

	@Override
    public void onPause() {
		super.onPause();
		impl_.onPause();
	}
	
	@Override
    public void onStop() {
		super.onStop();
		impl_.onStop();
	}

	/**
	 * Teardown calls reach the plugins before super, while the setup callbacks call super first.
	 */
	@Override
    public void onDestroyView() {
		impl_.onDestroyView();
		super.onDestroyView();
	}
	
	@Override
    public void onDestroy() {
		impl_.onDestroy();
		super.onDestroy();
	}
}
