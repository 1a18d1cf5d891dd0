// Stand-in for Google Play Billing (no Play Store here): a plain store in this process that answers unpaid.
package com.android.billingclient.api;

import java.util.List;

/**
 * Builders that store the product id, type and list with no checks at build(); Play Billing
 * instead throws for an empty list or a missing product id or type.
 */
public final class QueryProductDetailsParams
{
    List<Product> m_productList;

    public static Builder newBuilder()
    {
        return new Builder();
    }

    public static final class Builder
    {
        private final QueryProductDetailsParams m_params = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> productList)
        {
            m_params.m_productList = productList;
            return this;
        }

        public QueryProductDetailsParams build()
        {
            return m_params;
        }
    }

    public static final class Product
    {
        String m_productId;
        String m_productType;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder
        {
            private final Product m_product = new Product();

            public Builder setProductId(String productId)
            {
                m_product.m_productId = productId;
                return this;
            }

            public Builder setProductType(String productType)
            {
                m_product.m_productType = productType;
                return this;
            }

            public Product build()
            {
                return m_product;
            }
        }
    }
}
