/*
 * Holds process-wide app state: at start it builds the image loader configuration and initialises
 * the shared loader, and it keeps the sliding menu a screen registers.
 */
package com.telrino.common;

import android.app.Application;

import com.telrino.utils.SetImageLoaderConfig;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Keeps the main screen's right sliding menu so other screens can open it, and configures the
 * shared ImageLoader once for the whole process (later init calls only log a warning).
 */
public class MyApplication extends Application {

	/**
	 * Null until some screen calls setSlidingMenu, so readers check for null first.
	 */
	private SlidingMenu mSlidingMenu;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(SetImageLoaderConfig.goSet(this));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void setSlidingMenu(SlidingMenu slidingMenu) {
		this.mSlidingMenu = slidingMenu;
	}
}
