// Stand-in for the Amazon Appstore SDK (no Appstore here): a plain store in this process that answers unpaid.
package com.amazon.device.drm.model;

public enum AppstoreSDKModes
{
    SANDBOX
}
