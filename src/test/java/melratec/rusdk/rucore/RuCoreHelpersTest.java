package melratec.rusdk.rucore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class RuCoreHelpersTest
{
    @Test
    public void deviceFactsAreWhatTheDeviceSays()
    {
        Application context = RuntimeEnvironment.getApplication();
        assertFalse(RuCoreHelpers.GetIsAmazonModel(context));
        assertFalse(RuCoreHelpers.GetIsAndroidTV(context));

        ShadowBuild.setManufacturer("AMAZON");
        shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 2_500_000_000L;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        context.getApplicationInfo().nativeLibraryDir = "/data/app/lib/x86_64";

        assertTrue(RuCoreHelpers.GetIsAmazonModel(context));
        assertTrue(RuCoreHelpers.GetIsAndroidTV(context));
        assertEquals(2500.0f, RuCoreHelpers.GetDeviceTotalMemoryMB(context), 0.01f);
        assertEquals("/data/app/lib/x86_64", RuCoreHelpers.GetNativeLibraryDirectory(context));
        assertEquals("0123456789abcdef", RuCoreHelpers.GetUDID(context));
    }
}
