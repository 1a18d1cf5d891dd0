/*
 * Stands in for the native C++ engine that hosts this library. The engine creates these classes through JNI and
 * implements their native methods; here each native method is a Robolectric shadow that prints the call and keeps
 * it in CALLS, and run() does the engine's part, with Robolectric as the Android host.
 */
package melratec.rusdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

import melratec.rusdk.ruapp.RuAppHelpers;
import melratec.rusdk.rucore.RuCoreHelpers;
import melratec.rusdk.ruinapppurchases.RuIAPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Runs the engine's side once as a console walkthrough: device facts, two text inputs, then the
 * Google and Amazon stores, with each native callback printed as it arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class RuSdkExample
{
    /**
     * Built into every RuIAPHelper here; not_on_sale is on sale in neither store opened below, so
     * it stands for a SKU the store does not know.
     */
    public static final String[] SKUS = { "coins_100", "no_ads", "not_on_sale" };
    public static final String PUBLIC_KEY = "PUBLIC_KEY_FROM_THE_ENGINE";
    /**
     * Each native call the shadows receive, in order, as one line of text; it is static and
     * outlives a test, so its users clear it before the calls they check.
     */
    public static final List<String> CALLS = new ArrayList<>();

    /**
     * Formats the call with String.valueOf on each argument, joined by commas:
     * call("onInAppPurchaseUpdate", true, "no_ads") logs onInAppPurchaseUpdate(true, no_ads), a
     * null argument shows as null and no arguments give name().
     */
    static void call(String name, Object... args)
    {
        String line = name + "(" + Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(", ")) + ")";
        System.out.println(line);
        CALLS.add(line);
    }

    /**
     * Robolectric applies these bodies only where name and parameter types match RuAppHelpers' own
     * methods, so the spelling onTextInputRecieved must stay as it is.
     */
    @Implements(RuAppHelpers.class)
    public static class NativeAppHelpers
    {
        @Implementation
        public static void onTextInputCancelled(int uRequestCode)
        {
            call("onTextInputCancelled", uRequestCode);
        }

        @Implementation
        public static void onTextInputRecieved(int uRequestCode, String recievedText)
        {
            call("onTextInputRecieved", uRequestCode, recievedText);
        }
    }

    @Implements(RuIAPHelper.class)
    public static class NativeIAPHelper
    {
        @Implementation
        public void onInAppPurchaseFinishInventory()
        {
            call("onInAppPurchaseFinishInventory");
        }

        @Implementation
        public void onInAppPurchaseUpdateInventoryItem(String sku, String name, String price, String detail)
        {
            call("onInAppPurchaseUpdateInventoryItem", sku, name, price, detail);
        }

        @Implementation
        public void onInAppPurchaseFinishPurchaseHistory(boolean bSuccess)
        {
            call("onInAppPurchaseFinishPurchaseHistory", bSuccess);
        }

        @Implementation
        public void onInAppPurchaseHistoryResult(String[] purchaseHistoryRecordList)
        {
            // Arrays.toString lists the items, e.g. [] for an empty array as RuIAPHelperTest
            // expects; String.valueOf on the array itself would give only its type and hash.
            call("onInAppPurchaseHistoryResult", Arrays.toString(purchaseHistoryRecordList));
        }

        @Implementation
        public void onInAppPurchaseUpdate(boolean bAdded, String sku)
        {
            call("onInAppPurchaseUpdate", bAdded, sku);
        }
    }

    public static void idle()
    {
        // Runs every task queued on the main looper so far, so callbacks posted there have reached
        // CALLS before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets what the device says through Robolectric's shadows: an Android TV with this maker, memory, id and library folder. */
    public static void setDevice(Context context, String manufacturer, long totalMem, String androidId, String nativeLibraryDir)
    {
        ShadowBuild.setManufacturer(manufacturer);
        shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // totalMem is in bytes; RuCoreHelpersTest expects 2,500,000,000 to read back as 2500.0 MB.
        memoryInfo.totalMem = totalMem;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        context.getApplicationInfo().nativeLibraryDir = nativeLibraryDir;
    }

    /** Answers the text input that is showing: OK with the typed text, or Cancel. */
    public static void answerTextInput(String typed, int button)
    {
        // Queued main-looper work runs first, so a dialog shown from a posted task exists before
        // getLatestAlertDialog looks for it.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With null the field keeps its text, such as the default passed to OpenUpSimpleTextInput,
        // and only the button is clicked.
        if (typed != null)
        {
            ((EditText) shadowOf(dialog).getView()).setText(typed);
        }
        dialog.getButton(button).performClick();
        // Idling again lets any callback the click queues land in CALLS before this returns.
        idle();
    }

    public static void openGoogleStore()
    {
        // Leaves not_on_sale out and, through setProductsOnSale, drops any held purchase and
        // next-flow purchase, so each call starts an empty store.
        BillingClient.setProductsOnSale(
                new ProductDetails("coins_100", "100 Coins", "A bag of coins", "$0.99", BillingClient.ProductType.INAPP),
                new ProductDetails("no_ads", "No Ads", "Removes the ads", "$2.99", BillingClient.ProductType.INAPP));
    }

    /** An Amazon device with products on sale in the Amazon store, and none in the Google store. */
    public static void openAmazonStore()
    {
        // The maker is set before any RuIAPHelper is built; RuCoreHelpersTest shows AMAZON in
        // capitals counting as an Amazon model too.
        ShadowBuild.setManufacturer("Amazon");
        BillingClient.setProductsOnSale();
        PurchasingService.setProductsOnSale(
                new Product("coins_100", "100 Coins", "$0.99\nUSD", "A bag of coins"),
                new Product("no_ads", "No Ads", "$2.99", "Removes the ads"));
    }

    @Test
    public void run()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CALLS.clear();

        System.out.println("-- device facts");
        setDevice(activity, "Google", 4_000_000_000L, "a1b2c3d4e5f60718", "/data/app/melratec.rusdk/lib/arm64");
        System.out.println("GetIsAmazonModel = " + RuCoreHelpers.GetIsAmazonModel(activity));
        System.out.println("GetIsAndroidTV = " + RuCoreHelpers.GetIsAndroidTV(activity));
        System.out.println("GetDeviceTotalMemoryMB = " + RuCoreHelpers.GetDeviceTotalMemoryMB(activity));
        System.out.println("GetNativeLibraryDirectory = " + RuCoreHelpers.GetNativeLibraryDirectory(activity));
        System.out.println("GetUDID = " + RuCoreHelpers.GetUDID(activity));

        System.out.println("-- text input: typed text and OK, then Cancel");
        // Request codes 7 and 8 come back in the callbacks: this one logs onTextInputRecieved(7,
        // Player One), the password one below onTextInputCancelled(8).
        RuAppHelpers.OpenUpSimpleTextInput(activity, "Your name", "Enter your name", "OK", "Cancel", "Player", 7, false);
        answerTextInput("Player One", AlertDialog.BUTTON_POSITIVE);
        RuAppHelpers.OpenUpSimpleTextInput(activity, "Password", "Enter your password", "OK", "Cancel", "", 8, true);
        answerTextInput(null, AlertDialog.BUTTON_NEGATIVE);

        System.out.println("-- Google Play store: inventory, restore, purchase");
        openGoogleStore();
        RuIAPHelper iap = new RuIAPHelper(activity, SKUS, PUBLIC_KEY);
        // false asks for the inventory only; true, two lines down, also restores purchases.
        iap.AttemptRefreshPurchaseList(false);
        System.out.println("GetSubscriptionsSupported = " + iap.GetSubscriptionsSupported());
        iap.AttemptRefreshPurchaseList(true);
        iap.AttemptGetPurchaseHistory();
        // No next-flow purchase is set, so the billing flow answers USER_CANCELED and no purchase
        // is reported.
        iap.AttemptPurchase("no_ads");

        System.out.println("-- Amazon store: inventory and purchase updates, purchase");
        openAmazonStore();
        RuIAPHelper amazonIap = new RuIAPHelper(activity, SKUS, PUBLIC_KEY);
        // The Amazon path is idled after each step, as RuIAPAmazonTest does; the Google calls
        // above are answered on the calling thread and need none.
        idle();
        amazonIap.AttemptRefreshPurchaseList(false);
        idle();
        // No receipt is held, so the store answers FAILED and, as RuIAPAmazonTest shows, no
        // callback follows.
        amazonIap.AttemptPurchase("no_ads");
        idle();
    }
}
