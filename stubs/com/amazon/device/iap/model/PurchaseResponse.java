// Stand-in for the Amazon Appstore SDK (no Appstore here): a plain store in this process that answers unpaid.
package com.amazon.device.iap.model;

public final class PurchaseResponse
{
    public enum RequestStatus
    {
        SUCCESSFUL, ALREADY_PURCHASED, FAILED
    }

    private final RequestStatus m_requestStatus;
    private final Receipt m_receipt;

    public PurchaseResponse(RequestStatus requestStatus, Receipt receipt)
    {
        m_requestStatus = requestStatus;
        m_receipt = receipt;
    }

    public RequestStatus getRequestStatus()
    {
        return m_requestStatus;
    }

    public Receipt getReceipt()
    {
        return m_receipt;
    }
}
