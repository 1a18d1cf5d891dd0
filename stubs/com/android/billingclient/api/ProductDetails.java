// Stand-in for Google Play Billing (no Play Store here): a plain store in this process that answers unpaid.
package com.android.billingclient.api;

public class ProductDetails
{
    public static final class OneTimePurchaseOfferDetails
    {
        private final String m_formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice)
        {
            m_formattedPrice = formattedPrice;
        }

        public String getFormattedPrice()
        {
            return m_formattedPrice;
        }
    }

    private final String m_productId;
    private final String m_title;
    private final String m_description;
    private final String m_productType;
    private final OneTimePurchaseOfferDetails m_oneTimeOffer;

    /** A product on sale; only an INAPP product has a one-time offer. */
    public ProductDetails(String productId, String title, String description, String formattedPrice, String productType)
    {
        m_productId = productId;
        m_title = title;
        m_description = description;
        m_productType = productType;
        m_oneTimeOffer = BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails(formattedPrice) : null;
    }

    public String getProductId()
    {
        return m_productId;
    }

    public String getTitle()
    {
        return m_title;
    }

    public String getDescription()
    {
        return m_description;
    }

    public String getProductType()
    {
        return m_productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails()
    {
        return m_oneTimeOffer;
    }
}
