// Stand-in for the Amazon Appstore SDK (no Appstore here): a plain store in this process that answers unpaid.
package com.amazon.device.iap.model;

public enum FulfillmentResult
{
    FULFILLED
}
