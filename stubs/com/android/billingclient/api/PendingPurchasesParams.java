// Stand-in for Google Play Billing (no Play Store here): a plain store in this process that answers unpaid.
package com.android.billingclient.api;

public final class PendingPurchasesParams
{
    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        public Builder enableOneTimeProducts()
        {
            return this;
        }

        public PendingPurchasesParams build()
        {
            return new PendingPurchasesParams();
        }
    }
}
