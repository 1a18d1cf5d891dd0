// Stand-in for Google Play Billing (no Play Store here): a plain store in this process that answers unpaid.
package com.android.billingclient.api;

public final class QueryPurchasesParams
{
    String m_productType;

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private final QueryPurchasesParams m_params = new QueryPurchasesParams();

        public Builder setProductType(String productType)
        {
            m_params.m_productType = productType;
            return this;
        }

        public QueryPurchasesParams build()
        {
            return m_params;
        }
    }
}
