// Stand-in for Google Play Billing (no Play Store here): a plain store in this process that answers unpaid.
package com.android.billingclient.api;

public final class BillingResult
{
    private final int m_responseCode;

    BillingResult(int responseCode)
    {
        m_responseCode = responseCode;
    }

    public int getResponseCode()
    {
        return m_responseCode;
    }
}
