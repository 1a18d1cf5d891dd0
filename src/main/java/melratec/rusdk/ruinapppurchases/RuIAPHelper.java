/*
 * Wraps the Google Play Billing client and reports the product catalogue and item ownership to
 * native code through its native methods. On devices whose manufacturer is Amazon, it also drives
 * an RuIAPAmazon instance, which reports through the same methods. Requests are wrapped as
 * Runnables and handed to RunRequest, which runs them at once when connected, or otherwise starts
 * a connection and runs them on successful setup. A refresh queries in-app product details, stores
 * them in m_foundSkuDetails and reports each item, and can then go on to fetch owned in-app and
 * subscription purchases. AttemptPurchase needs the details stored by an earlier refresh. Every
 * purchase, whether from history or from onPurchasesUpdated, goes through handlePurchase, which
 * checks its signature against m_publicKey, reports ownership and acknowledges it.
 */
package melratec.rusdk.ruinapppurchases;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import melratec.rusdk.rucore.RuCoreHelpers;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RuIAPHelper implements PurchasesUpdatedListener
{
    // Debug tag, for logging
    private static final String k_PREFIX = "RuInAppPurchases_Java::";
    private static final String k_TAG = "RuIAPHelper";
    /**
     * Sentinel held in m_uBillingClientResponseCode until the first setup result arrives.
     */
    private static final int k_BILLING_MANAGER_NOT_INITIALIZED = -1;

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    // The helper object
    BillingClient m_billingClient;
    /**
     * Set true on successful setup and false on disconnect; RunRequest reads it to decide whether
     * to connect first.
     */
    boolean m_bConnected = false;
    /**
     * Last setup response code, stored whether or not setup succeeded.
     */
    int m_uBillingClientResponseCode = k_BILLING_MANAGER_NOT_INITIALIZED;

    /**
     * Copied from the constructor argument, so later changes to the caller's array do not affect
     * queries.
     */
    String[] m_skusToFind;
    /**
     * Details from the latest product query, keyed by product id. The map is replaced on each
     * query response and read by AttemptPurchase.
     */
    Map<String, ProductDetails> m_foundSkuDetails = new HashMap<>();

    Activity m_act;
    /**
     * Base64 text of an X.509-encoded RSA public key, parsed by isSignatureValid.
     */
    String m_publicKey;

    RuIAPAmazon m_amazonPurchases = null;

    /**
     * The client is built here but not connected; the first request through RunRequest starts the
     * connection.
     */
    public RuIAPHelper(Activity act, String[] skusToBeFound, String publicKey)
    {
        // Copy the skus
        m_skusToFind = Arrays.copyOf (skusToBeFound, skusToBeFound.length);

        // Create the client, binding ourselves as the listener
        m_act = act;
        m_publicKey = publicKey;
        // Pending purchases are enabled for one-time products, so handlePurchase can see purchases
        // in the PENDING state.
        PendingPurchasesParams params = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();
        m_billingClient = BillingClient.newBuilder (m_act)
                .enablePendingPurchases (params)
                .setListener (this)
                .build ();

        // The Google client is still built and used on Amazon devices; the Amazon helper runs
        // alongside it.
        if (RuCoreHelpers.GetIsAmazonModel(m_act))
        {
            // The list is a fixed-size view over the copied array and is shared with the Amazon
            // helper.
            List<String> skuList = Arrays.asList(m_skusToFind);
            m_amazonPurchases = new RuIAPAmazon (m_act, skuList, this);

            Log.d (k_TAG, k_PREFIX + "Creating IAP helper for amazon as it is an amazon device...");
        }
    }

    public boolean GetSubscriptionsSupported()
    {
        // Send off the request
        int responseCode = m_billingClient.isFeatureSupported (BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode ();
        if (responseCode != BillingClient.BillingResponseCode.OK)
        {
            Log.w (k_TAG,k_PREFIX + "GetSubscriptionsSupported() got an error response: " + responseCode);
        }

        // Any code other than OK, including errors, yields false.
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Download a list of all owned items, and then call the
     * onInAppPurchaseHistoryResult with the summarized data
     */
    public void AttemptGetPurchaseHistory()
    {
        Log.d (k_TAG, k_PREFIX + "AttemptGetPurchaseHistory()");

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType (BillingClient.ProductType.INAPP)
                .build();
        // This query is issued directly rather than through RunRequest, so it expects the client
        // to be connected already, as it is when reached from the refresh callback.
        m_billingClient.queryPurchasesAsync (params,new PurchasesResponseListener ()
        {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases)
            {
                // Check if we got an error, then return that we failed
                int responseCode = billingResult.getResponseCode ();
                if (responseCode != BillingClient.BillingResponseCode.OK)
                {
                    Log.w (k_TAG,k_PREFIX + "queryPurchases(ProductType.INAPP) Error requesting inapp purchases, code: " + responseCode);
                    // A failed in-app query ends the history step with failure and skips the
                    // subscription query.
                    onInAppPurchaseFinishPurchaseHistory(false);
                    return;
                }

                // Next download the subscriptions, if supported
                if (GetSubscriptionsSupported())
                {
                    QueryPurchasesParams params = QueryPurchasesParams.newBuilder ()
                            .setProductType (BillingClient.ProductType.SUBS)
                            .build ();
                    m_billingClient.queryPurchasesAsync (params,new PurchasesResponseListener ()
                    {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchaseHistoryRecordList)
                        {
                            // Check if we got an error, then return that we failed
                            int responseCode = billingResult.getResponseCode();
                            if (responseCode == BillingClient.BillingResponseCode.OK)
                            {
                                // Subscription results are appended to the in-app list so that one
                                // combined list is processed. A failed subscription query is only
                                // logged, and the in-app purchases are still reported.
                                purchases.addAll(purchaseHistoryRecordList);
                            } else
                            {
                                Log.e(k_TAG, k_PREFIX + "queryPurchases(ProductType.SUBS) Error requesting subscriptions, code:" + responseCode);
                            }

                            OnPurchaseHistoryResult (purchases);
                        }
                    });
                }
                else
                {
                    Log.i (k_TAG,k_PREFIX + "Skipped subscription purchases query since they are not supported");
                    OnPurchaseHistoryResult (purchases);
                }
            }
        });
    }

    /**
     * Reports the SKUs of every purchase with a valid signature as one history array. It then runs
     * each purchase, including invalid ones, through handlePurchase, and finally signals a
     * successful history. With purchases for A and B signed correctly and one for C not, the array
     * holds A and B, then A and B are reported owned and C not owned. Signatures are checked again
     * inside handlePurchase.
     */
    private void OnPurchaseHistoryResult(List<Purchase> purchaseHistoryRecordList)
    {
        Log.i (k_TAG,k_PREFIX + "OnPurchaseHistoryResult, found " + purchaseHistoryRecordList.size() + " purchases!");
        List<String> usedSkusList = new ArrayList<String>();
        for (int i = 0; i < purchaseHistoryRecordList.size(); ++i)
        {
            if (!isSignatureValid(purchaseHistoryRecordList.get(i)))
            {
                continue;
            }
            List<String> skusList = purchaseHistoryRecordList.get(i).getSkus();
            for (String s : skusList)
            {
                usedSkusList.add(s);
            }
        }

        // Update with native call
        final String[] arrayPurchaseHistory = new String[usedSkusList.size()];
        usedSkusList.toArray(arrayPurchaseHistory);
        // Pending purchases with a valid signature also appear in this array, although
        // handlePurchase then reports them as not owned.
        onInAppPurchaseHistoryResult(arrayPurchaseHistory);

        // Additionally, go through and handle them all as if they were just purchased
        for (int i = 0; i < purchaseHistoryRecordList.size(); ++i)
        {
            handlePurchase(purchaseHistoryRecordList.get(i));
        }

        // Finally, signal that we're done here
        onInAppPurchaseFinishPurchaseHistory(true);
    }

    /**
     * Attempt to pull the list of purchases that we need to find from google play.
     */
    public void AttemptRefreshPurchaseList(final boolean bForceCheckPurchases)
    {
        // When the Amazon helper exists, both stores are refreshed.
        if (m_amazonPurchases != null)
        {
            m_amazonPurchases.AttemptRefreshPurchaseList(bForceCheckPurchases);
        }

        Runnable queryToExecute = new Runnable()
        {
            @Override
            public void run()
            {
                Log.d (k_TAG,k_PREFIX + "AttemptRefreshPurchaseList(" + ((bForceCheckPurchases) ? "true)" : "false)"));

                ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                for (String sku : m_skusToFind)
                {
                    productList.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(sku)
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build());
                }

                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

                // Query for the new details
                m_billingClient.queryProductDetailsAsync (params,new ProductDetailsResponseListener ()
                {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull QueryProductDetailsResult queryProductDetailsResult)
                    {
                        // The map is replaced before the result is checked. A failed query
                        // therefore leaves it empty, and AttemptPurchase does nothing for the
                        // Google store until a refresh succeeds.
                        m_foundSkuDetails = new HashMap<> ();
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && queryProductDetailsResult != null)
                        {
                            // Builds our map for the detail list
                            List<ProductDetails> skuDetailsList = queryProductDetailsResult.getProductDetailsList ();
                            for (ProductDetails details : skuDetailsList)
                            {
                                String id = details.getProductId ();
                                String name = details.getTitle ();
                                // Stays empty when the product has no one-time purchase offer.
                                String price = "";
                                String detail = details.getDescription ();

                                ProductDetails.OneTimePurchaseOfferDetails oneTimeOfferDetails = details.getOneTimePurchaseOfferDetails ();
                                if (oneTimeOfferDetails != null)
                                {
                                    price = oneTimeOfferDetails.getFormattedPrice ();
                                }

                                onInAppPurchaseUpdateInventoryItem (id, name, price, detail);
                                m_foundSkuDetails.put (id, details);
                            }
                        }

                        // Every query response ends with this signal, even a failed one.
                        onInAppPurchaseFinishInventory();

                        // Finally, do our final step if required so we get the purchase history
                        if (bForceCheckPurchases)
                        {
                            // History is fetched only after the inventory is reported, so native
                            // code receives catalogue data before ownership data.
                            AttemptGetPurchaseHistory();
                        }
                    }
                });
            }
        };

        // Run the request
        RunRequest(queryToExecute);
    }

    /**
     * Attempt to purchase the specified item
     */
    public void AttemptPurchase(String skuToUse)
    {
        // Call amazon purchase if enabled
        if (m_amazonPurchases != null)
        {
            // The Amazon purchase is started independently of the Google flow below.
            m_amazonPurchases.AttemptPurchase (skuToUse);
        }

        // Propose a new transaction
        final ProductDetails fSku = m_foundSkuDetails.get(skuToUse);
        // For the Google store, a SKU that the latest refresh did not find is skipped without any
        // callback.
        if (fSku != null)
        {
            Runnable purchaseRequest = new Runnable()
            {
                @Override
                public void run()
                {
                    BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder ()
                            .setProductDetails (fSku)
                            .build ();

                    ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsList = new ArrayList<BillingFlowParams.ProductDetailsParams> ();
                    productDetailsList.add (productDetailsParams);

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder ()
                            .setProductDetailsParamsList (productDetailsList)
                            .build ();

                    BillingResult result = m_billingClient.launchBillingFlow (m_act, billingFlowParams);
                    int responseCode = result.getResponseCode ();

                    if (responseCode == BillingClient.BillingResponseCode.OK)
                    {
                        Log.i (k_TAG,k_PREFIX + "launchBillingFlow() OK!");
                    }
                    else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                    {
                        Log.i (k_TAG,k_PREFIX + "launchBillingFlow() ITEM_ALREADY_OWNED!");
                        // onPurchasesUpdated only logs this code, so ownership for an
                        // already-owned item is reported here.
                        onInAppPurchaseUpdate (true, fSku.getProductId ());
                    }
                    else
                    {
                        // Other launch errors are only logged and produce no native callback.
                        Log.w (k_TAG,k_PREFIX + "launchBillingFlow() got an error response: " + responseCode);
                    }
                }
            };

            // Run the request
            RunRequest(purchaseRequest);
        }
    }

    /**
     *  Called when purchases have successfully been updated!
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases)
    {
        // Purchase results from launchBillingFlow arrive here. Only an OK code with a non-null
        // list is processed; user cancels and other codes give no native callback.
        int responseCode = billingResult.getResponseCode();

        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null)
        {
            for (Purchase purchase : purchases)
            {
                handlePurchase (purchase);
            }
            Log.i (k_TAG,k_PREFIX + "onPurchasesUpdated() - response success:" + responseCode + ", Num purchases: " + purchases.size());
        }
        else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
        {
            Log.i (k_TAG,k_PREFIX + "onPurchasesUpdated() - response already owned:" + responseCode);
        }
        else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED)
        {
            Log.i (k_TAG,k_PREFIX + "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        }
        else
        {
            Log.w (k_TAG,k_PREFIX + "onPurchasesUpdated() - warning resultCode: " + responseCode);
        }
    }

    /**
     * Verifies a SHA1withRSA signature over the UTF-8 bytes of the purchase's original JSON, using
     * the key decoded from m_publicKey on each call. Any exception, such as a malformed key, bad
     * Base64 or a null field, is logged and counted as an invalid signature.
     */
    private boolean isSignatureValid(Purchase purchase)
    {
        try
        {
            byte[] keyBytes = Base64.decode (m_publicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance ("RSA").generatePublic (new X509EncodedKeySpec (keyBytes));
            Signature sig = Signature.getInstance ("SHA1withRSA");
            sig.initVerify (key);
            sig.update (purchase.getOriginalJson ().getBytes (StandardCharsets.UTF_8));
            return sig.verify (Base64.decode (purchase.getSignature (), Base64.DEFAULT));
        }
        catch (Exception e)
        {
            Log.w (k_TAG,k_PREFIX + "Purchase signature could not be verified: " + e);
            return false;
        }
    }

    /**
     * Sends exactly one ownership update per SKU in the purchase. A SKU is owned only when the
     * signature is valid and the state is PURCHASED, and not owned otherwise, including PENDING. A
     * validly signed, purchased purchase with SKUs A and B yields two owned updates.
     */
    void handlePurchase(Purchase purchase)
    {
        // Checked once per purchase, since every SKU in it shares the same signature.
        final boolean bSignatureValid = isSignatureValid (purchase);
        List<String> skuArray = purchase.getSkus();
        for (final String skuId : skuArray)
        {
            if (!bSignatureValid)
            {
                Log.w (k_TAG,k_PREFIX + skuId + " purchase signature does not match, ignoring");
                onInAppPurchaseUpdate (false, skuId);
            }
            else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            {
                // Send the purchase result even if it's acknowledged
                onInAppPurchaseUpdate (true, skuId);

                // Then handle it only if needed
                if (!purchase.isAcknowledged ())
                {
                    // Only unacknowledged purchases are acknowledged. The acknowledgement result
                    // is only logged, and the item has already been reported owned.
                    AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder ()
                            .setPurchaseToken (purchase.getPurchaseToken ())
                            .build ();

                    m_billingClient.acknowledgePurchase (params, new AcknowledgePurchaseResponseListener ()
                    {
                        @Override
                        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult)
                        {
                            Log.i (k_TAG,k_PREFIX + skuId + " purchase acknowledged, code: " + billingResult.getResponseCode ());
                        }
                    });
                }
                else
                {
                    Log.i (k_TAG,k_PREFIX + skuId + " purchase already acknowledged!");
                }
            }
            else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
            {
                // Pending purchases are not owned yet
                onInAppPurchaseUpdate (false, skuId);
            }
            else
            {
                onInAppPurchaseUpdate (false, skuId);
            }
        }
    }

    // Runs the request - starts up the client if needed
    private void RunRequest(Runnable request)
    {
        // Runs on the calling thread when connected. Otherwise the request is held only by the
        // connection callback and is dropped if setup fails.
        if (m_bConnected)
        {
            request.run ();
        }
        else
        {
            startServiceConnection (request);
        }
    }

    /**
     * Attempt to start the service
     */
    public void startServiceConnection(final Runnable executeOnSuccess)
    {
        // Each call starts a new connection attempt. executeOnSuccess may be null, in which case
        // only the state is updated.
        m_billingClient.startConnection (new BillingClientStateListener ()
        {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult)
            {
                int responseCode = billingResult.getResponseCode ();
                Log.d (k_TAG,k_PREFIX + "onBillingSetupFinished: " + responseCode);

                if (responseCode == BillingClient.BillingResponseCode.OK)
                {
                    m_bConnected = true;
                    if (executeOnSuccess != null)
                    {
                        // The request runs before m_uBillingClientResponseCode is updated, so
                        // while it runs the stored code still holds the previous value.
                        executeOnSuccess.run ();
                    }
                }

                m_uBillingClientResponseCode = responseCode;
            }

            @Override
            public void onBillingServiceDisconnected()
            {
                Log.d (k_TAG,k_PREFIX + "onBillingServiceDisconnected");
                // Clearing the flag makes the next RunRequest reconnect; requests already in
                // flight are not retried.
                m_bConnected = false;
            }
        });
    }

    // Native code
    public native void onInAppPurchaseFinishInventory();
    /**
     * These callbacks are implemented in native code and are called both by this class and by
     * RuIAPAmazon.
     */
    public native void onInAppPurchaseUpdateInventoryItem(String sku, String name, String price, String detail);
    public native void onInAppPurchaseFinishPurchaseHistory(boolean bSuccess);
    public native void onInAppPurchaseHistoryResult(String[] purchaseHistoryRecordList);
    /**
     * bAdded is true when the SKU is owned and false when it should be treated as not owned.
     */
    public native void onInAppPurchaseUpdate(boolean bAdded, String sku);
}
