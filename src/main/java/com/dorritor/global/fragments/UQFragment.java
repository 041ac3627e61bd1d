/*
 * Abstract base fragment whose subclasses supply their view through onCustomCreateView. Unless
 * multi-touch prevention is disabled for the fragment, that view is wrapped in a
 * MultiTouchPreventationView before it goes to the framework, while getView still returns the
 * unwrapped view. It also finds a parent UQNavigationFragment for title changes, holds a
 * TransitionContext, calls writeActionLog after attach, and clears the child fragment manager on
 * detach.
 */
package com.dorritor.global.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.dorritor.global.common.UserInterfaceUtils;
import com.dorritor.global.views.MultiTouchPreventationView;

import java.lang.reflect.Field;

public abstract class UQFragment extends PluggableFragmentBase implements PluggableFragment{
	
	private static final String TAG = "UQFragment";
	private UQNavigationFragment navigation;
	private View mOriginalView;
	private TransitionContext transitionContext_;
	
	/**
	 * Final, so subclasses cannot skip the wrapping; they build their views in onCustomCreateView.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mOriginalView = onCustomCreateView(inflater, container, savedInstanceState);
		
		if (UserInterfaceUtils.checkMultiTouchPreventationDisabled(UQFragment.this)) {
			return mOriginalView;
		}

		MultiTouchPreventationView mtpView = new MultiTouchPreventationView(inflater.getContext());
		
		// A view with no layout params gets MATCH_PARENT in both directions, and so does the
		// wrapper; otherwise the wrapper reuses the original's params object.
		if (mOriginalView.getLayoutParams() == null) {
			mOriginalView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mtpView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else {
			mtpView.setLayoutParams(mOriginalView.getLayoutParams());
		}
		
		mtpView.addView(mOriginalView);	
		
		return mtpView;
	}

	protected abstract View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	@Override
	public View getView() {
		// Returns the subclass's own view, not the wrapper handed to the framework.
		return mOriginalView;
	}

	/**
	 * Drops the unwrapped view, so getView() returns null once the view is destroyed.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mOriginalView = null;
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// This runs after super.onAttach, so observers and plugins have already been told of the
		// attach.
		writeActionLog();
	}
	
	// Subclasses may override this to write an action log on attach
	protected void writeActionLog(){
	}
	
    @Override
    public void onDetach() {
        super.onDetach();

        // Clear the support library's child fragment manager via reflection
        try {
            // The same reflective reset as on other fragments; it throws a RuntimeException if the
            // field is not found.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
	
	/**
	 * A null title or no navigation fragment makes this a no-op.
	 */
	public void setNavigationTitle(String title) {
		if (title != null) {
			UQNavigationFragment navigationFragment = getParentNavigationFragment();
			if (navigationFragment != null) {
				navigationFragment.setNavigationTitle(title);
			}
		}
	}

	/**
	 * An explicitly set navigation fragment wins. Otherwise the parent is used only if its class
	 * is exactly UQNavigationFragment, so a subclass of it gives null.
	 */
	public UQNavigationFragment getParentNavigationFragment() {
		if (navigation != null) {
			return navigation;
		}
		
		
		if (getParentFragment() != null && getParentFragment().getClass() == UQNavigationFragment.class) {
			return (UQNavigationFragment)getParentFragment();
		} else {
			Log.d(TAG, "navigation is null. at getParentNavigation");
			return null;
		}
	}
	
	/**
	 * Passing null brings back the parent-fragment lookup.
	 */
	public void setParentNavigationFragment(UQNavigationFragment navigationFragment) {
		navigation = navigationFragment;
	}


	public TransitionContext getTransitionContext() {
		return transitionContext_;
	}

	public void setTransitionContext(TransitionContext transitionContext) {
		this.transitionContext_ = transitionContext;
	}


}
