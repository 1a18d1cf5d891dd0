// Stand-in for Google Play Billing (no Play Store here): a plain store in this process that answers unpaid.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams
{
    String m_purchaseToken;

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private final AcknowledgePurchaseParams m_params = new AcknowledgePurchaseParams();

        public Builder setPurchaseToken(String purchaseToken)
        {
            m_params.m_purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build()
        {
            return m_params;
        }
    }
}
