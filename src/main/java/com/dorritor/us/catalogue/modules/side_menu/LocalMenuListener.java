/*
 * Wires the navigation bar's left button so that a tap opens or closes the side menu list
 * fragment, passing it an empty argument bundle.
 */
package com.dorritor.us.catalogue.modules.side_menu;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorritor.global.common.UQFragmentManager;
import com.dorritor.global.fragments.UQNavigationFragment;

/**
 * The Class LocalMenuListener.
 */
public class LocalMenuListener implements UQFragmentManager.MenuListener {

	/* (non-Javadoc)
	 * @see com.dorritor.global.common.UQFragmentManager.MenuListener#setMenuAction(com.dorritor.global.fragments.UQNavigationFragment)
	 */
	@Override
	public void setMenuAction(final UQNavigationFragment nav) {
		ImageView leftImageView = nav.getNavLeftButtonImageView();
		
		leftImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that arrive while the navigation fragment is not resumed are ignored, so
				// the menu is toggled only from a fragment in the resumed state.
				if (nav.isResumed()) {
					nav.toggleSideMenu(SideMenuListFragment.class, new Bundle());
				}
			}
		});
	}
}
