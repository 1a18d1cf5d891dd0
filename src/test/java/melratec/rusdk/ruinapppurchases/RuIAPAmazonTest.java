/*
 * Runs RuIAPHelper against the in-process Amazon store opened by RuSdkExample.openAmazonStore and
 * compares the exact sequence of native callbacks in CALLS. setUp builds the helper and idles so
 * its startup requests are answered, then clears CALLS, so each test sees only what its own calls
 * cause.
 */
package melratec.rusdk.ruinapppurchases;

import static melratec.rusdk.RuSdkExample.CALLS;
import static melratec.rusdk.RuSdkExample.PUBLIC_KEY;
import static melratec.rusdk.RuSdkExample.SKUS;
import static melratec.rusdk.RuSdkExample.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;

import melratec.rusdk.RuSdkExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RuIAPAmazonTest
{
    private RuIAPHelper m_iap;

    @Before
    public void setUp()
    {
        RuSdkExample.openAmazonStore();
        m_iap = new RuIAPHelper(Robolectric.buildActivity(Activity.class).setup().get(), SKUS, PUBLIC_KEY);
        idle();
        CALLS.clear();
    }

    @Test
    public void inventoryResetsEverySkuThenReportsTheReceipts()
    {
        PurchasingService.addReceipt(new Receipt("no_ads", "r1", false));
        PurchasingService.addReceipt(new Receipt("coins_100", "r2", true));
        m_iap.AttemptRefreshPurchaseList(false);
        idle();
        // Expected order: a first FinishInventory, the two products on sale, every SKU reset to
        // not owned in SKUS order, then each receipt in the order added, with the canceled
        // coins_100 one reported false, and finally a second FinishInventory and a successful
        // history.
        assertEquals(List.of("onInAppPurchaseFinishInventory()",
                "onInAppPurchaseUpdateInventoryItem(coins_100, 100 Coins, $0.99 USD, A bag of coins)",
                "onInAppPurchaseUpdateInventoryItem(no_ads, No Ads, $2.99, Removes the ads)",
                "onInAppPurchaseUpdate(false, coins_100)", "onInAppPurchaseUpdate(false, no_ads)", "onInAppPurchaseUpdate(false, not_on_sale)",
                "onInAppPurchaseUpdate(true, no_ads)", "onInAppPurchaseUpdate(false, coins_100)",
                "onInAppPurchaseFinishInventory()", "onInAppPurchaseFinishPurchaseHistory(true)"), CALLS);
    }

    @Test
    public void purchaseFulfilsOnlyAHeldReceipt()
    {
        m_iap.AttemptPurchase("no_ads");
        idle();
        // With no receipt held the store answers FAILED, and nothing reaches the engine.
        assertEquals(List.of(), CALLS);

        PurchasingService.addReceipt(new Receipt("no_ads", "r1", false));
        PurchasingService.addReceipt(new Receipt("coins_100", "r2", true));
        m_iap.AttemptPurchase("no_ads");
        m_iap.AttemptPurchase("coins_100");
        idle();
        // r1, the uncanceled no_ads receipt, is marked FULFILLED and reported owned, while the
        // canceled coins_100 receipt is reported not owned.
        assertEquals(FulfillmentResult.FULFILLED, PurchasingService.getFulfillmentResult("r1"));
        assertEquals(List.of("onInAppPurchaseUpdate(true, no_ads)", "onInAppPurchaseUpdate(false, coins_100)"), CALLS);
    }
}
