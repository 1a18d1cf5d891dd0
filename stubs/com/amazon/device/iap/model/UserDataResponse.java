// Stand-in for the Amazon Appstore SDK (no Appstore here): a plain store in this process that answers unpaid.
package com.amazon.device.iap.model;

public final class UserDataResponse
{
    public enum RequestStatus
    {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestStatus m_requestStatus;
    private final UserData m_userData;

    public UserDataResponse(RequestStatus requestStatus, UserData userData)
    {
        m_requestStatus = requestStatus;
        m_userData = userData;
    }

    public RequestStatus getRequestStatus()
    {
        return m_requestStatus;
    }

    public UserData getUserData()
    {
        return m_userData;
    }
}
