/*
 * Gives every picture screen a static handle to the process-wide ImageLoader singleton, fetched
 * once when the class loads.
 */
package com.telrino.common;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the screens that show pictures. They all share the one ImageLoader; MyApplication
 * configures it when the process starts.
 */
public abstract class BaseActivity extends Activity {

	public static ImageLoader imageLoader = ImageLoader.getInstance();

}
