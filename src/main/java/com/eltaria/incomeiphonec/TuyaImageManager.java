/*
 * Caches contact head images decoded from files under TUYA_PATH, in two tiers. Up to
 * HARD_CACHE_CAPACITY bitmaps stay strongly held in an access-ordered map, and the least recently
 * used one is demoted to a map of soft references that the garbage collector may clear.
 * getHeadImageBitmap tries the strong map, then the soft map, then the file, and puts every hit or
 * decoded bitmap back into the strong map.
 */
package com.eltaria.incomeiphonec;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.TypedValue;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TuyaImageManager {
	
	static final String TUYA_PATH = Environment.getExternalStorageDirectory() + "/CONTACT_IMAGE/";
	static BitmapFactory.Options options;
	static {
		options = new BitmapFactory.Options();
	}
	
	private static int HARD_CACHE_CAPACITY = 15;
	
	/**
	 * The third argument, true, orders entries by access, so get alone moves a hit to the tail.
	 * removeEldestEntry runs after each put: when a 16th entry arrives, the head entry is copied
	 * into the soft cache and then dropped.
	 */
	private static final HashMap<String, Bitmap> mHardBitmapCache = new LinkedHashMap<String, Bitmap>(HARD_CACHE_CAPACITY / 2, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			if (size() > HARD_CACHE_CAPACITY) {
				mSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
				return true;
			}
			return false;
		}
	};
	
	private final static ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache = 
			new ConcurrentHashMap<String, SoftReference<Bitmap>>(HARD_CACHE_CAPACITY / 2);
	
	public static Bitmap getHeadImageBitmap(String headIcon){
		Bitmap bitmap = null;
		synchronized (mHardBitmapCache) {
			bitmap = mHardBitmapCache.get(headIcon);
			//查看是否cache里有相应的bitmap
			if (bitmap != null) {
				// 如果找到的话，把元素移到linkedhashmap的末尾，从而保证在LRU算法中是最后被删除
				mHardBitmapCache.remove(headIcon);
				mHardBitmapCache.put(headIcon, bitmap);
				return bitmap;
			}
		}
		//从软引用中寻找
		SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(headIcon);
		if(bitmapReference != null){
			// A soft hit is taken out of the soft map and promoted back into the strong map, so a
			// key never sits in both.
			mSoftBitmapCache.remove(headIcon);
			bitmap = bitmapReference.get();
			if(bitmap != null){
				synchronized (mHardBitmapCache) {
					mHardBitmapCache.put(headIcon, bitmap);
				}
				return bitmap;
			}
		}
		
		options.inTargetDensity = (new TypedValue()).density;
		// An inSampleSize of 4 decodes a quarter of the width and height, which is a sixteenth of
		// the pixels.
		options.inSampleSize = 4;
		try {
			String path = TUYA_PATH + headIcon;
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    //如果从硬盘中得到了bitmap就添加到缓存中
		if (bitmap != null) { 
			synchronized (mHardBitmapCache) {
				mHardBitmapCache.put(headIcon, bitmap);
	        }
	    }
		return bitmap;
	}
	
	public static void removeHeadImage(String headIcon){
		if(mHardBitmapCache != null){
			synchronized (mHardBitmapCache) {
				mHardBitmapCache.remove(headIcon);
			}
		}
		if(mSoftBitmapCache != null){
			mSoftBitmapCache.remove(headIcon);
		}
	}
	
	public static void clearCache(){
		if(mHardBitmapCache != null){
			synchronized (mHardBitmapCache) {
				mHardBitmapCache.clear();
			}
		}
		if(mSoftBitmapCache != null){
			mSoftBitmapCache.clear();
		}
	}
	
	
}
