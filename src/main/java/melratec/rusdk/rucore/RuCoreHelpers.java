/*
 * Small static queries about the device and the running app, each answered from Build constants or
 * from a system service, content resolver or application info reached through the given Context.
 */
package melratec.rusdk.rucore;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;

public class RuCoreHelpers
{
	public static boolean GetIsAmazonModel(Context context)
	{
		// Lowercasing makes the match case-insensitive, so a manufacturer of Amazon or AMAZON both
		// return true.
		return Build.MANUFACTURER.toLowerCase().equals("amazon");
	}
	
	public static boolean GetIsAndroidTV(Context context)
	{
	    UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
	    // A missing UiModeManager is treated as not a TV.
	    return ((uiModeManager != null) && (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION));
	}
	
	public static float GetDeviceTotalMemoryMB(Context context)
	{
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		
		// Divides bytes by one million, giving decimal megabytes: 4,000,000,000 bytes becomes
		// 4000.0.
		return memoryInfo.totalMem / 1000000.f;
	}

	public static String GetNativeLibraryDirectory(Context context)
	{
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		return applicationInfo.nativeLibraryDir;
	}
	
	public static String GetUDID(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
