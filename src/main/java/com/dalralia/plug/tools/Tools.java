/*
 * Static helpers that look up an archive's version, read a stream into text, convert between
 * string, int, list and array forms, show toasts, and format sizes, progress rates and version
 * numbers. The array converters feed ProviderManager's delete methods. Toasts share one static
 * Toast object across calls, so a new message replaces the text shown rather than stacking a
 * second toast.
 */
package com.dalralia.plug.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;

public class Tools {
	
	private static Toast mToast;
	
	/**
	 * Parses the package archive at the path without installing it; a file that cannot be parsed
	 * gives an empty string.
	 */
	public static String getAPKVersion(String apkPath, Context context){
		PackageManager pm = context.getPackageManager(); 
		PackageInfo pi = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES); 
		if(pi != null){
	        return pi.versionName;
		}
		return "";
	}
	
	/**
	 * 从流中读取string
	 * @param is 
	 * @return  String
	 */
	public static String getTextFromStream(InputStream is){
		
		// Reads in 1024-byte chunks until read returns -1; the stream is left open for the caller.
		byte[] buffer = new byte[1024];
		int bytes_readed=0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			while((bytes_readed = is.read(buffer))!=-1){
				baos.write(buffer, 0, bytes_readed);
			}
			// Bytes are decoded with the platform default charset, and an IOException while
			// reading yields null.
			return new String(baos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static int convertStr2Int(String intStr) {
		// Empty and unparsable input both return -1, so -1 cannot be told apart from a real "-1".
		if (TextUtils.isEmpty(intStr)) {
			return -1;
		}
		int intValue = -1;
		try {
			intValue = Integer.valueOf(intStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return intValue;
	}

	public static String[] convertIntList2StringArr(List<Integer> intList) {
		int size = intList.size();
		String[] strs = new String[size];
		for (int i=0; i<size; i++) {
			strs[i] = String.valueOf(intList.get(i));
		}
		return strs;
	}
	
	public static String[] convertIntArr2StringArr(int[] ints) {
		int size = ints.length;
		String[] strs = new String[size];
		for (int i=0; i<size; i++) {
			strs[i] = String.valueOf(ints[i]);
		}
		return strs;
	}

	public static String[] convertStringList2StringArr(List<String> strList) {
		String[] strs = new String[strList.size()];
		// toArray fills the presized array in place.
		strList.toArray(strs);
		return strs;
	}
	
	public static int[] convertIntList2IntArr(List<Integer> intList) {
		int size = intList.size();
		int[] ints = new int[size];
		for (int i=0; i<size; i++) {
			// Unboxing throws on a null element in the list.
			ints[i] = intList.get(i);
		}
		return ints;
	}

	public static void showToast(Context context, String message) {
		showToast(context, message, Toast.LENGTH_SHORT);
	}
	
	public static void showToast(Context context, String message, int duration) {
		if (context == null) {
			return;
		}
		// The toast is built once from the first call's context and reused, so later calls only
		// change its text and their duration argument is not applied.
		if (mToast == null) {
			mToast = Toast.makeText(context, message, duration);
		}
		mToast.setText(message);
		mToast.show();
	}
	
	public static void showToast(Context context, int resId) {
		showToast(context, resId, Toast.LENGTH_SHORT);
	}
	
	public static void showToast(Context context, int resId, int duration) {
		if (context == null) {
			return;
		}
		// Same reuse rule as the string overload, with the text taken from a resource id.
		if (mToast == null) {
			mToast = Toast.makeText(context, resId, duration);
		}
		mToast.setText(resId);
		mToast.show();
	}
	
	public static String FormetFileSize(long fileS) {// 转换文件大小
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		// Units step at powers of 1024: 500 gives "500.00B" and 1536 gives "1.50KB".
		if (fileS == 0) {
			fileSizeString = "0B";
		} else if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "GB";
		}
		return fileSizeString;
	}
	
	/**
	 * Shared formatter with one fractional digit; DecimalFormat keeps internal state, so
	 * concurrent getRate calls share it.
	 */
	public static final DecimalFormat DECIMAL_POINT = new DecimalFormat(
			"0.0");
	/**
	 * 计算进度百分比
	 * 
	 * @param progress 当前进度
	 * @param totalSize 总进度
	 * @return
	 */
	public static String getRate(long progress, long totalSize) {
		// The division runs in float because of 1.0f; progress 1 of total 4 gives 25.0, formatted
		// as "25.0%".
		double rate = (progress * 1.0f) / totalSize * 100;
		return DECIMAL_POINT.format(rate) + '%';
	}
	
	/**
	 * Only versions with exactly three parts are accepted, anything else gives 0. The second and
	 * third parts take two digits each: "1.2.3" becomes "10203" and "1.10.3" becomes "11003".
	 */
	public static int convertVersionStr2Int(String version) {
		// split takes a regex, so the dot is escaped to split on a literal period.
		String[] vs = version.split("\\.");
		if (vs == null || vs.length != 3) {
			return 0;
		}
		// A part longer than two digits is kept whole, so "1.100.3" gives "110003", and a leading
		// zero drops on parsing, so "0.1.2" gives 102.
		String str = vs[0] + (vs[1].length() < 2 ? "0" : "") + vs[1] + (vs[2].length() < 2 ? "0" : "") + vs[2];
		return convertStr2Int(str);
	}

}
