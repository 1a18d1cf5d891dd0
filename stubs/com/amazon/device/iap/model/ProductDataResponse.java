// Stand-in for the Amazon Appstore SDK (no Appstore here): a plain store in this process that answers unpaid.
package com.amazon.device.iap.model;

import java.util.Map;
import java.util.Set;

/**
 * Carries no request id, unlike the Appstore SDK's ProductDataResponse and its getRequestId.
 */
public final class ProductDataResponse
{
    public enum RequestStatus
    {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestStatus m_requestStatus;
    private final Map<String, Product> m_productData;
    private final Set<String> m_unavailableSkus;

    public ProductDataResponse(RequestStatus requestStatus, Map<String, Product> productData, Set<String> unavailableSkus)
    {
        m_requestStatus = requestStatus;
        m_productData = productData;
        m_unavailableSkus = unavailableSkus;
    }

    public RequestStatus getRequestStatus()
    {
        return m_requestStatus;
    }

    public Map<String, Product> getProductData()
    {
        return m_productData;
    }

    public Set<String> getUnavailableSkus()
    {
        return m_unavailableSkus;
    }
}
