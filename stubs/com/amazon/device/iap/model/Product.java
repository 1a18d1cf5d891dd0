// Stand-in for the Amazon Appstore SDK (no Appstore here): a plain store in this process that answers unpaid.
package com.amazon.device.iap.model;

public final class Product
{
    private final String m_sku;
    private final String m_title;
    private final String m_price;
    private final String m_description;

    public Product(String sku, String title, String price, String description)
    {
        m_sku = sku;
        m_title = title;
        m_price = price;
        m_description = description;
    }

    public String getSku()
    {
        return m_sku;
    }

    public String getTitle()
    {
        return m_title;
    }

    public String getPrice()
    {
        return m_price;
    }

    public String getDescription()
    {
        return m_description;
    }
}
