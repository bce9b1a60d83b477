/*
 * Static helpers that scale an image size while keeping its aspect ratio, format byte counts as
 * megabytes, check the mobile and Wi-Fi connection state, and test whether a file URI exists.
 */
package com.raldelor.client.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.net.URI;

/**
 * 有些常用方法
 * 
 */
public class CUtil {
	/**
	 * Fills in the missing side of des from src's aspect ratio and returns the same des object,
	 * changed in place. For example, src 400x300 with des width 200 and height 0 gives height
	 * 300*200/400 = 150.
	 */
	public static ImageSize imageScale(ImageSize src, ImageSize des) {
		int srcHeight = src.getHeight();
		int srcWidth = src.getWidth();

		int desHeight = des.getHeight();
		int desWidth = des.getWidth();

		try {
			if (desHeight == 0) {
				desHeight = (int) ((double) srcHeight * desWidth / srcWidth);
				des.setHeight(desHeight);
			} else {
				desWidth = (int) ((double) srcWidth * desHeight / srcHeight);
				des.setWidth(desWidth);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return des;
	}

	public static String bytes2Mb(long bytes) {
		String s = "";

		// -1 marks an unknown size. Otherwise, for example, 1048576 bytes gives "1.00M", with the
		// decimal separator taken from the default locale.
		if (bytes == -1) {
			s = "未知";
		} else {
			double size = bytes / 1024d / 1024d;
			String ds = String.format("%.2f", size);

			s = ds + "M";
		}

		return s;
	}

	public static boolean hasConnectMobile(Context context) {
		boolean flag = false;
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A connecting network already counts as connected; a device without a mobile radio has none.
		NetworkInfo.State mobile = info == null ? null : info.getState();
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING)
			flag = true;
		return flag;
	}

	public static boolean hasConnectWIfi(Context context) {
		boolean flag = false;
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi = info == null ? null : info.getState();
		if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING)
			flag = true;
		return flag;
	}
	
	public static boolean fileIsExist(String filePath){
		boolean flag = false;
		try{
			flag = (new File(new URI(filePath))).exists();
		} catch (Exception e){
		}
		return flag;
	}
	
}
