/*
 * Links an Html5WebView's scroll and touch events to two state machines that decide when the
 * parent fragment's navigation bar hides or shows. Touch and scroll events feed touchEventFsm_,
 * whose scroll callbacks forward to fsm_; fsm_'s actions call setNavigationBarHidden and
 * setToolbarHidden on the fragment. The container's animation-complete event feeds back into fsm_,
 * and page-load events are forwarded to it too. onCreateView stores the view and fragment
 * references and attaches the listeners; onDestroyView dereferences, detaches and clears them, so
 * it needs an earlier onCreateView.
 */
package com.dorritor.global.modules.generic_webview.controllers;

import android.view.MotionEvent;
import android.view.View;

import com.dorritor.global.common.DebugLogger;
import com.dorritor.global.common.navigation_bar.NavigationBarRootContainer;
import com.dorritor.global.fragments.UQNavigationFragment;
import com.dorritor.global.modules.generic_webview.Html5WebView;
import com.dorritor.global.modules.generic_webview.Html5WebViewWithUI;
import com.dorritor.global.modules.generic_webview.WebViewUIView;
import com.dorritor.global.modules.generic_webview.controllers.fsm.WebToolbarAction;
import com.dorritor.global.modules.generic_webview.controllers.fsm.WebToolbarFsm;
import com.dorritor.global.modules.generic_webview.controllers.fsm.WebTouchEventAction;
import com.dorritor.global.modules.generic_webview.controllers.fsm.WebTouchEventFsm;

public class WebToolbarController {

	private DebugLogger debugLogger_ = new DebugLogger(WebToolbarController.class, "WebToolbarController");

	/**
	 * Read as the inverse of "toolbar hidden" by configureToolbarVisibility and onCreateView.
	 */
	private boolean toolbarEnabled_ = true;
	private boolean toolbarAnimationEnabled_ = true;
	/**
	 * Set through fsm_'s actions; the scroll listener consumes it by skipping exactly one scroll
	 * callback and then clearing it.
	 */
	private boolean ignoreScrollEvent_ = false;
	/**
	 * With true, scroll-driven hiding is off; the no-argument constructor keeps it on true.
	 */
	private boolean disableNavigationHideByScroll_ = true;

	private Html5WebView html5WebView_;
	private Html5WebViewWithUI userInterfaceView_;
	private UQNavigationFragment parentNavigationFragment_;
	private final WebToolbarFsm fsm_;
	private final WebTouchEventFsm touchEventFsm_;

	private Html5WebView.OnScrollChangedListener onScrollChangedListener_ = new Html5WebView.OnScrollChangedListener() {
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			debugLogger_.log("onScrollChanged", "t=" + t);

			if (userInterfaceView_ == null) {
				return;
			}
			
			// The one-shot skip lets a scroll caused by the bar itself pass without being read as
			// user scrolling.
			if (ignoreScrollEvent_) {
				ignoreScrollEvent_ = false;
				return;
			}

			if (!isDisableNavigationHideByScroll()) {
				// A 10 px threshold ignores small jitter: t going 100 → 115 calls scrollDown, 100
				// → 95 calls nothing, and 100 → 85 calls scrollUp.
				if (t - oldt > 10) {
					touchEventFsm_.scrollDown();
				} else if (t - oldt < -10) {
					touchEventFsm_.scrollUp();
				}
			}
		}
		
		@Override
		public void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
				boolean clampedY) {
			debugLogger_.log("onOverScrolled", "scrollY=" + scrollY + " clampedY=" + clampedY);
			// Only clamping in y, at the top or bottom of the content, is reported to fsm_.
			if (clampedY) {
				fsm_.notifyOverScrolled();
			}
		}
	};
	
	private Html5WebView.OnCustomTouchEventListener onTouchListener_ = new Html5WebView.OnCustomTouchEventListener() {
		@Override
		public void onTouch(View v, MotionEvent ev) {
			// The masked action drops pointer-index bits; MOVE and all other actions are ignored.
			final int action = ev.getActionMasked();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				touchEventFsm_.touchDown();
				break;
			case MotionEvent.ACTION_UP:
				touchEventFsm_.touchUp();
				break;
			case MotionEvent.ACTION_CANCEL:
				touchEventFsm_.touchCancel();
				break;
			}
		}
	};

	public WebToolbarController(boolean disableNavigationHideByScroll) {
		setDisableNavigationHideByScroll(disableNavigationHideByScroll);
		
		// The anonymous action reads fsm_ when it is called, not when it is created, so it can
		// refer to fsm_ even though fsm_ is assigned further down.
		touchEventFsm_ = new WebTouchEventFsm(new WebTouchEventAction() {
			@Override
			public void onScrollDown() {
				fsm_.scrollDown();
			}

			@Override
			public void onScrollUp() {
				fsm_.scrollUp();
			}
		});
		touchEventFsm_.setDebugFlag(false);
		touchEventFsm_.enterStartState();

		fsm_ = new WebToolbarFsm(new WebToolbarAction() {

			@Override
			public boolean isToolbarAnimationEnabled() {
				return toolbarAnimationEnabled_;
			}
			
			@Override
			public void startAnimationToHideNavigationBar() {
				if (parentNavigationFragment_ != null) {
					parentNavigationFragment_.setNavigationBarHidden(true, true);
				}
			}
			
			@Override
			public void startAnimationToShowNavigationBar() {
				if (parentNavigationFragment_ != null) {
					parentNavigationFragment_.setNavigationBarHidden(false, true);
				}
			}
			
			@Override
			public void showNavigationBar() {
				if (parentNavigationFragment_ != null) {
					parentNavigationFragment_.setNavigationBarHidden(false, false);
				}
			}
			
			@Override
			public void hideNavigationBar() {
				if (parentNavigationFragment_ != null) {
					parentNavigationFragment_.setNavigationBarHidden(true, false);
				}
			}
			
			@Override
			public void configureToolbarVisibility() {
				if (parentNavigationFragment_ != null) {
					parentNavigationFragment_.setToolbarHidden(!toolbarEnabled_);
				}
			}

			@Override
			public void setPageLoading(boolean loading) {
			}

			@Override
			public void setIgnoreScrollEvent(boolean ignoreScrollEvent) {
				ignoreScrollEvent_ = ignoreScrollEvent;
			}

			@Override
			public void onAnimationStart() {
				// Posting defers the notification to the web view's message queue; this needs
				// html5WebView_, which is set only after onCreateView.
				html5WebView_.post(new Runnable() {
					public void run() {
						touchEventFsm_.notifyNavigationBarMoving();						
					}
				});
			}

			@Override
			public void onAnimationComplete() {
			}

			@Override
			public void setScrollEventIgnored(boolean ignored) {
				setIgnoreScrollEvent(ignored);
			}
		});
		fsm_.setDebugFlag(false);
		fsm_.enterStartState();
	}

	public WebToolbarController() {
		this(true);
	}

	public void onCreateView(Html5WebView html5WebView, Html5WebViewWithUI userInterfaceView, UQNavigationFragment parentNavigationFragment, WebViewUIView webViewUIView) {
		debugLogger_.log("onCreateView toolbarEnabled_=" + toolbarEnabled_ + " fsm_=" + fsm_.getState().getName());
		
		NavigationBarRootContainer contentView = parentNavigationFragment.getContentView();
		contentView.setFooterView(webViewUIView);
		
		// Footer sizes are passed in design units (88 and 5), unscaled by WebViewUIView's ratio.
		contentView.setFooterHeight(WebViewUIView.BUTTONS_HEIGHT);
		contentView.setFooterShadowHeight(WebViewUIView.SHADOW_HEIGHT);

		html5WebView_ = html5WebView;
		html5WebView_.setOnScrollChangedListener(onScrollChangedListener_);
		html5WebView_.setOnCustomTouchEventListener(onTouchListener_);
		
		userInterfaceView_ = userInterfaceView;
		parentNavigationFragment_ = parentNavigationFragment;
		// Applies the current toolbarEnabled_ right away, so a setToolBarHidden call made before
		// the view existed takes effect here.
		parentNavigationFragment_.setToolbarHidden(!toolbarEnabled_);
		
		parentNavigationFragment.getContentView().setOnAnimationListener(new NavigationBarRootContainer.OnAnimationListener() {

			@Override
			public void onAnimationStart() {
			}

			@Override
			public void onAnimationComplete() {
				// Closes the loop: fsm_ starts the bar animation, and the container reports back
				// here when it has finished.
				fsm_.notifyAnimationComplete();
			}
		});
	}

	public void onDestroyView() {
		debugLogger_.log("onDestroyView");

		NavigationBarRootContainer contentView = parentNavigationFragment_.getContentView();

		// Undoes each step of onCreateView, so the container no longer shows the footer or calls
		// back into fsm_.
		contentView.setFooterView(null);
		contentView.setFooterHeight(0);
		contentView.setFooterShadowHeight(0);
		
		html5WebView_.setOnScrollChangedListener(null);
		html5WebView_.setOnCustomTouchEventListener(null);
		html5WebView_ = null;
		
		userInterfaceView_ = null;
		
		parentNavigationFragment_.getContentView().setOnAnimationListener(null);
		parentNavigationFragment_ = null;
	}

	public boolean isToolbarEnabled() {
		return toolbarEnabled_;
	}

	public void setToolBarHidden(boolean hidden) {
		debugLogger_.log("setToolBarHidden", "hidden=" + hidden);
		
		// The flag is stored first because fsm_'s configureToolbarVisibility action reads it, and
		// reaches the fragment only while it is attached.
		toolbarEnabled_ = !hidden;
		fsm_.configureToolbarVisibility();
	}

	public boolean isDisableNavigationHideByScroll() {
		return disableNavigationHideByScroll_;
	}

	public void setDisableNavigationHideByScroll(
			boolean disableNavigationHideByScroll) {
		this.disableNavigationHideByScroll_ = disableNavigationHideByScroll;
	}

	public boolean isToolbarAnimationEnabled() {
		return toolbarAnimationEnabled_;
	}

	public void setToolbarAnimationEnabled(boolean toolbarAnimationEnabled) {
		this.toolbarAnimationEnabled_ = toolbarAnimationEnabled;
	}

	public void onPageStarted() {
		fsm_.onPageStarted();
	}

	public void onReceivedError() {
		fsm_.onReceivedError();
	}

	public void onPageFinished() {
		fsm_.onPageFinished();
	}
}
