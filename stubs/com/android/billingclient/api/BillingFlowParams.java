// Stand-in for Google Play Billing (no Play Store here): a plain store in this process that answers unpaid.
package com.android.billingclient.api;

import java.util.List;

/**
 * Builders that only store the chosen product details, with no checks at build(); Play Billing's
 * ProductDetailsParams builder instead throws when no product details were set.
 */
public final class BillingFlowParams
{
    List<ProductDetailsParams> m_productDetailsParamsList;

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private final BillingFlowParams m_params = new BillingFlowParams();

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList)
        {
            m_params.m_productDetailsParamsList = productDetailsParamsList;
            return this;
        }

        public BillingFlowParams build()
        {
            return m_params;
        }
    }

    public static final class ProductDetailsParams
    {
        ProductDetails m_productDetails;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder
        {
            private final ProductDetailsParams m_params = new ProductDetailsParams();

            public Builder setProductDetails(ProductDetails productDetails)
            {
                m_params.m_productDetails = productDetails;
                return this;
            }

            public ProductDetailsParams build()
            {
                return m_params;
            }
        }
    }
}
