// Stand-in for the Amazon Appstore SDK (no Appstore here): a plain store in this process that answers unpaid.
package com.amazon.device.iap.model;

import java.util.List;

public final class PurchaseUpdatesResponse
{
    public enum RequestStatus
    {
        SUCCESSFUL, FAILED
    }

    private final RequestStatus m_requestStatus;
    private final List<Receipt> m_receipts;
    private final boolean m_hasMore;

    public PurchaseUpdatesResponse(RequestStatus requestStatus, List<Receipt> receipts, boolean hasMore)
    {
        m_requestStatus = requestStatus;
        m_receipts = receipts;
        m_hasMore = hasMore;
    }

    public RequestStatus getRequestStatus()
    {
        return m_requestStatus;
    }

    public List<Receipt> getReceipts()
    {
        return m_receipts;
    }

    public boolean hasMore()
    {
        return m_hasMore;
    }
}
