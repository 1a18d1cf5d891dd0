// Stand-in for Google Play Billing (no Play Store here): a plain store in this process that answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient
{
    public static final class FeatureType
    {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class ProductType
    {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode
    {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    // The store: products on sale, and the purchases held with their product type
    private static final List<ProductDetails> s_onSale = new ArrayList<>();
    private static final Map<Purchase, String> s_held = new LinkedHashMap<>();
    private static Purchase s_nextFlowPurchase = null;

    private final PurchasesUpdatedListener m_listener;
    private boolean m_connected = false;

    private BillingClient(PurchasesUpdatedListener listener)
    {
        m_listener = listener;
    }

    /** Setup: opens a fresh store with these products on sale and nothing owned. */
    public static void setProductsOnSale(ProductDetails... products)
    {
        s_onSale.clear();
        s_onSale.addAll(List.of(products));
        s_held.clear();
        s_nextFlowPurchase = null;
    }

    /** A test's own call: the store holds this purchase. */
    public static void addPurchase(String productType, Purchase purchase)
    {
        s_held.put(purchase, productType);
    }

    /** A test's own call: the next billing flow hands the listener this purchase instead of USER_CANCELED. */
    public static void setNextFlowPurchase(Purchase purchase)
    {
        s_nextFlowPurchase = purchase;
    }

    public static Builder newBuilder(Context context)
    {
        return new Builder();
    }

    public static class Builder
    {
        private PurchasesUpdatedListener m_listener;

        public Builder enablePendingPurchases(PendingPurchasesParams params)
        {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            m_listener = listener;
            return this;
        }

        /**
         * No checks here; Play Billing's build throws when no listener is set or pending purchases
         * were not enabled.
         */
        public BillingClient build()
        {
            return new BillingClient(m_listener);
        }
    }

    /**
     * Connects at once and calls back before returning, always with OK; Play Billing reports the
     * setup result asynchronously.
     */
    public void startConnection(BillingClientStateListener listener)
    {
        m_connected = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    private BillingResult connectionResult()
    {
        return new BillingResult(m_connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    /**
     * The feature name is ignored: any feature counts as supported once connected, where Play
     * Billing can answer FEATURE_NOT_SUPPORTED.
     */
    public BillingResult isFeatureSupported(String feature)
    {
        return connectionResult();
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener)
    {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.m_productList)
        {
            for (ProductDetails details : s_onSale)
            {
                if (m_connected && details.getProductId().equals(product.m_productId))
                {
                    found.add(details);
                }
            }
        }
        listener.onProductDetailsResponse(connectionResult(), new QueryProductDetailsResult(found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener)
    {
        List<Purchase> held = new ArrayList<>();
        for (Map.Entry<Purchase, String> entry : s_held.entrySet())
        {
            if (m_connected && entry.getValue().equals(params.m_productType))
            {
                held.add(entry.getKey());
            }
        }
        listener.onQueryPurchasesResponse(connectionResult(), held);
    }

    /**
     * No purchase screen: the listener is called before this returns, with USER_CANCELED unless a
     * next-flow purchase was set, while Play Billing reports the outcome later, after the user
     * acts.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        ProductDetails details = params.m_productDetailsParamsList.get(0).m_productDetails;
        for (Purchase purchase : s_held.keySet())
        {
            if (purchase.getSkus().contains(details.getProductId()))
            {
                return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
            }
        }

        Purchase bought = s_nextFlowPurchase;
        s_nextFlowPurchase = null;
        if (bought == null)
        {
            m_listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        }
        else
        {
            s_held.put(bought, details.getProductType());
            m_listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), new ArrayList<>(List.of(bought)));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener)
    {
        for (Purchase purchase : s_held.keySet())
        {
            if (purchase.getPurchaseToken().equals(params.m_purchaseToken))
            {
                purchase.m_acknowledged = true;
            }
        }
        listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
    }
}
