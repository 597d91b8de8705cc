/*
 * Shows a remote image in an ImageView through Universal Image Loader. Each call builds fresh
 * display options and a loader configuration, initialises the shared loader with them, then asks
 * it to display the URL.
 */
package com.bravavel.pildoras.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class Utils {

	public static void loadImage(ImageView img, String url){
		
		// Caches each image in memory and on disc. ARGB_8888 uses 4 bytes per pixel, so a 480x800
		// bitmap takes 1,536,000 bytes.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();
		
		File cacheDir = StorageUtils.getCacheDirectory(App.getContext());
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The memory cache holds at most 2,097,152 bytes, about one full 480x800 bitmap, and keeps
		// one size per image. Disc copies are re-encoded as JPEG at quality 75 with no size limit.
		// Three downloads run at once, FIFO, just below normal priority.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(App.getContext())
	        .memoryCacheExtraOptions(480, 800)
	        .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75)
	        .threadPoolSize(3)
	        .threadPriority(Thread.NORM_PRIORITY - 1)
	        .tasksProcessingOrder(QueueProcessingType.FIFO)
	        .denyCacheImageMultipleSizesInMemory()
	        .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
	        .discCache(new UnlimitedDiscCache(cacheDir))
	        .imageDownloader(new BaseImageDownloader(App.getContext()))
	        .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
	        .enableLogging()
	        .build();
		
		imageLoader.init(config);
		imageLoader.displayImage(url, img, options);
	}
}
