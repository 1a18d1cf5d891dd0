// Stand-in for the Amazon Appstore SDK (no Appstore here): a plain store in this process that answers unpaid.
package com.amazon.device.drm;

import com.amazon.device.drm.model.AppstoreSDKModes;

public final class LicensingService
{
    public static String getAppstoreSDKMode()
    {
        return AppstoreSDKModes.SANDBOX.name();
    }
}
