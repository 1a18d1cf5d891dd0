// Stand-in for the Amazon Appstore SDK (no Appstore here): a plain store in this process that answers unpaid.
package com.amazon.device.iap.model;

public final class Receipt
{
    private final String m_sku;
    private final String m_receiptId;
    private final boolean m_canceled;

    public Receipt(String sku, String receiptId, boolean canceled)
    {
        m_sku = sku;
        m_receiptId = receiptId;
        m_canceled = canceled;
    }

    public String getSku()
    {
        return m_sku;
    }

    public String getReceiptId()
    {
        return m_receiptId;
    }

    public boolean isCanceled()
    {
        return m_canceled;
    }
}
