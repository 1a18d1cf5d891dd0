/*
 * Runs RuIAPHelper against the in-process Play Billing store opened by
 * RuSdkExample.openGoogleStore, which answers on the calling thread, so each test compares the
 * whole sequence of native callbacks in CALLS right after its calls, with no idling. The helper is
 * not connected until its first AttemptRefreshPurchaseList, and several tests check what happens
 * before that.
 */
package melratec.rusdk.ruinapppurchases;

import static melratec.rusdk.RuSdkExample.CALLS;
import static melratec.rusdk.RuSdkExample.PUBLIC_KEY;
import static melratec.rusdk.RuSdkExample.SKUS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import melratec.rusdk.RuSdkExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RuIAPHelperTest
{
    /**
     * What a first AttemptRefreshPurchaseList(false) logs: the products on sale in store order,
     * not_on_sale left out, then one FinishInventory.
     */
    private static final List<String> INVENTORY = List.of(
            "onInAppPurchaseUpdateInventoryItem(coins_100, 100 Coins, $0.99, A bag of coins)",
            "onInAppPurchaseUpdateInventoryItem(no_ads, No Ads, $2.99, Removes the ads)",
            "onInAppPurchaseFinishInventory()");

    private RuIAPHelper m_iap;

    @Before
    public void setUp()
    {
        RuSdkExample.openGoogleStore();
        m_iap = new RuIAPHelper(Robolectric.buildActivity(Activity.class).setup().get(), SKUS, PUBLIC_KEY);
        CALLS.clear();
    }

    // Signed by nobody here: the engine's key can't verify it
    private static Purchase purchase(String sku) throws Exception
    {
        // purchaseState 1 and a token of token- plus the SKU, e.g. token-no_ads, which
        // BillingClient.acknowledgePurchase matches on.
        return new Purchase("{\"productIds\":[\"" + sku + "\"],\"purchaseState\":1,\"purchaseToken\":\"token-" + sku + "\"}", "c2lnbmVkIGJ5IG5vYm9keQ==");
    }

    @Test
    public void inventoryReportsTheProductsOnSale()
    {
        m_iap.AttemptRefreshPurchaseList(false);
        assertEquals(INVENTORY, CALLS);
    }

    @Test
    public void subscriptionsAreSupportedOnceConnected()
    {
        // No connection yet, so BillingClient.isFeatureSupported gives SERVICE_DISCONNECTED.
        assertFalse(m_iap.GetSubscriptionsSupported());
        m_iap.AttemptRefreshPurchaseList(false);
        assertTrue(m_iap.GetSubscriptionsSupported());
    }

    @Test
    public void restoreLeavesOutAndRefusesPurchasesWhoseSignatureFails() throws Exception
    {
        BillingClient.addPurchase(BillingClient.ProductType.INAPP, purchase("no_ads"));
        BillingClient.addPurchase(BillingClient.ProductType.SUBS, purchase("vip"));
        // vip is not in SKUS yet is reported too; both held purchases come back not owned, and the
        // history list itself is empty.
        List<String> history = List.of("onInAppPurchaseHistoryResult([])", "onInAppPurchaseUpdate(false, no_ads)",
                "onInAppPurchaseUpdate(false, vip)", "onInAppPurchaseFinishPurchaseHistory(true)");
        m_iap.AttemptRefreshPurchaseList(true);
        // With true the history follows the inventory lines, so only the part after them is
        // compared.
        assertEquals(history, CALLS.subList(INVENTORY.size(), CALLS.size()));

        CALLS.clear();
        m_iap.AttemptGetPurchaseHistory();
        assertEquals(history, CALLS);
    }

    @Test
    public void historyBeforeAnyConnectionFails()
    {
        m_iap.AttemptGetPurchaseHistory();
        // Without a connection the history request fails and nothing else is reported.
        assertEquals(List.of("onInAppPurchaseFinishPurchaseHistory(false)"), CALLS);
    }

    @Test
    public void purchaseGrantsNothingUnpaidAndOnlyWhatTheStoreProves() throws Exception
    {
        m_iap.AttemptPurchase("no_ads");
        m_iap.AttemptRefreshPurchaseList(false);
        m_iap.AttemptPurchase("coins_100");
        // The first purchase, before any connection, and coins_100, whose flow answers
        // USER_CANCELED, add nothing to the inventory lines.
        assertEquals(INVENTORY, CALLS);

        CALLS.clear();
        BillingClient.setNextFlowPurchase(purchase("no_ads"));
        m_iap.AttemptPurchase("not_on_sale");
        // not_on_sale has no product details and logs nothing; the first no_ads flow hands over
        // the purchase set above, reported false, and the second finds it held, gets
        // ITEM_ALREADY_OWNED and is reported true.
        m_iap.AttemptPurchase("no_ads");
        m_iap.AttemptPurchase("no_ads");
        assertEquals(List.of("onInAppPurchaseUpdate(false, no_ads)", "onInAppPurchaseUpdate(true, no_ads)"), CALLS);
    }
}
