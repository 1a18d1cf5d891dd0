// Stand-in for Google Play Billing (no Play Store here): a plain store in this process that answers unpaid.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A purchase read from its original JSON: productIds, purchaseState, purchaseToken, acknowledged. */
public class Purchase
{
    public static final class PurchaseState
    {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String m_originalJson;
    private final String m_signature;
    private final JSONObject m_json;
    boolean m_acknowledged;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
    {
        m_originalJson = jsonPurchaseInfo;
        m_signature = signature;
        m_json = new JSONObject(jsonPurchaseInfo);
        m_acknowledged = m_json.optBoolean("acknowledged");
    }

    public String getOriginalJson()
    {
        return m_originalJson;
    }

    public String getSignature()
    {
        return m_signature;
    }

    public List<String> getSkus()
    {
        List<String> skus = new ArrayList<>();
        JSONArray ids = m_json.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); ++i)
        {
            skus.add(ids.optString(i));
        }
        return skus;
    }

    public int getPurchaseState()
    {
        // This returns the raw JSON number, with 0 when it is absent; Play Billing instead maps a
        // stored 4 to PENDING and any other value to PURCHASED.
        return m_json.optInt("purchaseState");
    }

    public String getPurchaseToken()
    {
        return m_json.optString("purchaseToken");
    }

    public boolean isAcknowledged()
    {
        return m_acknowledged;
    }
}
