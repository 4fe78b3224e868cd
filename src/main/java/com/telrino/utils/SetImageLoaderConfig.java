/*
 * Builds the image loader configuration that MyApplication installs once at start.
 */
package com.telrino.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * The one ImageLoader configuration of the app: disc cache named by MD5 of the URL, one size of
 * each picture in memory, newest requests first.
 */
public class SetImageLoaderConfig {

	public static ImageLoaderConfiguration goSet(Context context) {
		// Loader threads run two steps below normal priority so they compete less with the UI
		// thread; LIFO serves the most recently requested pictures first.
		return new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
	}
}
