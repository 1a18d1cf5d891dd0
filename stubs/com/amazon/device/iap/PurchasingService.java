// Stand-in for the Amazon Appstore SDK (no Appstore here): a plain store in this process that answers unpaid.
package com.amazon.device.iap;

import android.content.Context;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Answers each request straight through the registered listener, on the caller's thread. */
public final class PurchasingService
{
    private static final String USER_ID = "sandbox-user";
    private static final String MARKETPLACE = "US";

    private static PurchasingListener s_listener;
    private static final List<Product> s_onSale = new ArrayList<>();
    private static final List<Receipt> s_receipts = new ArrayList<>();
    private static final Map<String, FulfillmentResult> s_fulfillments = new HashMap<>();

    /** Setup: opens a fresh store with these products on sale and nothing owned. */
    public static void setProductsOnSale(Product... products)
    {
        s_onSale.clear();
        s_onSale.addAll(List.of(products));
        s_receipts.clear();
        s_fulfillments.clear();
    }

    /** A test's own call: the store holds this receipt. */
    public static void addReceipt(Receipt receipt)
    {
        s_receipts.add(receipt);
    }

    /** The fulfillment result recorded on a receipt, or null. */
    public static FulfillmentResult getFulfillmentResult(String receiptId)
    {
        return s_fulfillments.get(receiptId);
    }

    public static void registerListener(Context context, PurchasingListener listener)
    {
        s_listener = listener;
    }

    public static void getUserData()
    {
        s_listener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, new UserData(USER_ID, MARKETPLACE)));
    }

    public static void getProductData(Set<String> skus)
    {
        Map<String, Product> productData = new LinkedHashMap<>();
        Set<String> unavailableSkus = new LinkedHashSet<>(skus);
        for (Product product : s_onSale)
        {
            if (unavailableSkus.remove(product.getSku()))
            {
                productData.put(product.getSku(), product);
            }
        }
        s_listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, productData, unavailableSkus));
    }

    /**
     * reset is ignored and every held receipt comes back on each call with hasMore false; the
     * Appstore SDK with reset false returns only receipts since the last call.
     */
    public static void getPurchaseUpdates(boolean reset)
    {
        s_listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, new ArrayList<>(s_receipts), false));
    }

    /**
     * No purchase flow runs: a held SKU, canceled or not, answers ALREADY_PURCHASED and any other
     * FAILED, unlike the Appstore SDK, which shows the purchase to the user.
     */
    public static void purchase(String sku)
    {
        for (Receipt receipt : s_receipts)
        {
            if (receipt.getSku().equals(sku))
            {
                s_listener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.ALREADY_PURCHASED, receipt));
                return;
            }
        }
        s_listener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null));
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result)
    {
        s_fulfillments.put(receiptId, result);
    }
}
