/*
 * Checks RuCoreHelpers' device getters first on Robolectric's default device, then after
 * RuSdkExample.setDevice plants a maker, TV mode, memory, id and library folder, showing each
 * getter reads back what the device reports.
 */
package melratec.rusdk.rucore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import melratec.rusdk.RuSdkExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RuCoreHelpersTest
{
    @Test
    public void deviceFactsAreWhatTheDeviceSays()
    {
        Application context = RuntimeEnvironment.getApplication();
        assertFalse(RuCoreHelpers.GetIsAmazonModel(context));
        assertFalse(RuCoreHelpers.GetIsAndroidTV(context));

        RuSdkExample.setDevice(context, "AMAZON", 2_500_000_000L, "0123456789abcdef", "/data/app/lib/x86_64");

        assertTrue(RuCoreHelpers.GetIsAmazonModel(context));
        assertTrue(RuCoreHelpers.GetIsAndroidTV(context));
        // 2,500,000,000 bytes read as 2500.0 MB, a division by 1,000,000, within 0.01.
        assertEquals(2500.0f, RuCoreHelpers.GetDeviceTotalMemoryMB(context), 0.01f);
        assertEquals("/data/app/lib/x86_64", RuCoreHelpers.GetNativeLibraryDirectory(context));
        assertEquals("0123456789abcdef", RuCoreHelpers.GetUDID(context));
    }
}
