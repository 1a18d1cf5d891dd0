// Stand-in for Google Play Billing (no Play Store here): a plain store in this process that answers unpaid.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener
{
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
