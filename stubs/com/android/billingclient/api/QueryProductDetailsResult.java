// Stand-in for Google Play Billing (no Play Store here): a plain store in this process that answers unpaid.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsResult
{
    private final List<ProductDetails> m_productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList)
    {
        m_productDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList()
    {
        return m_productDetailsList;
    }
}
