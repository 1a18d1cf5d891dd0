/*
 * Connects the Amazon Appstore purchasing SDK to RuIAPHelper, whose callbacks pass the results on
 * to native code. Every SDK request is posted to a Handler on the activity's main looper, behind
 * the listener registration queued in the constructor. A refresh asks for user data, whose success
 * triggers a product data request for the configured SKUs. Separately, the refresh asks for all
 * purchase updates. The first page of updates marks every configured SKU as not owned before the
 * receipts mark owned ones again, and the last page finishes both inventory and history.
 * m_bResetPurchasesOnUpdate carries the reset request from the refresh to the updates callback.
 */
package melratec.rusdk.ruinapppurchases;

import android.app.Activity;
import android.os.Handler;

import com.amazon.device.drm.LicensingService;
import com.amazon.device.drm.model.AppstoreSDKModes;
import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class RuIAPAmazon implements PurchasingListener
{
	private static final String TAG = "RuIAPAmazon";
	private static final Logger LOGGER = Logger.getLogger(TAG);
	
	// Member variables
	private Activity m_act = null;
	/**
	 * Configured SKUs, used both for the product data query and as the set to clear on a reset
	 * refresh.
	 */
	private List<String> skusToAlwaysFind;
	private RuIAPHelper m_iapHelper = null;
	/**
	 * Filled in from a successful user data response.
	 */
	private String currentUserId = null;
	private String currentMarketplace = null;
	private Handler m_mainHandler = null;

	private boolean m_bResetPurchasesOnUpdate = false;
	private boolean m_bIsSandbox = false;
	private boolean m_bIsAmazon = false;

	public RuIAPAmazon(Activity act, List<String> skusToUse, RuIAPHelper mainHelper)
	{
		// Bound to the main looper, so every posted SDK call and the registration run on the main
		// thread in the order they were posted.
		m_mainHandler = new Handler(act.getMainLooper());
		
		m_act = act;
		m_iapHelper = mainHelper;
		skusToAlwaysFind = skusToUse;
		
		// Posting the registration means it runs after the constructor returns. Later posts
		// through the same handler queue behind it, so no SDK request is issued before the
		// listener is registered.
		m_mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				PurchasingService.registerListener(m_act, RuIAPAmazon.this);

				m_bIsSandbox = LicensingService.getAppstoreSDKMode() == AppstoreSDKModes.SANDBOX.name();
				LOGGER.info("Amazon running with " + ((m_bIsSandbox) ? "Sandbox" : "Production") + "Mode");
			}
		});
	}

	/**
	 * The flag is only logged here; purchase updates are always requested.
	 */
	public void AttemptRefreshPurchaseList(final boolean bForceCheckPurchases)
	{
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				LOGGER.info("AttemptRefreshPurchaseList(" + ((bForceCheckPurchases) ? "true)" : "false)"));
				PurchasingService.getUserData();
				// Set before the request so that the first response page triggers the reset.
				m_bResetPurchasesOnUpdate = true;
				PurchasingService.getPurchaseUpdates(true);
			}
		};
		m_mainHandler.post(runnable);
	}
	
	public void AttemptPurchase(final String sku)
	{
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				PurchasingService.purchase(sku);
			}
		};
		m_mainHandler.post(runnable);
	}

	

	@Override
	public void onProductDataResponse(final ProductDataResponse response)
	{
		final ProductDataResponse.RequestStatus status = response.getRequestStatus();
		switch (status)
		{
			case SUCCESSFUL:
			{
				LOGGER.info("onProductDataResponse SUCCESSFUL");

				for (final String s : response.getUnavailableSkus())
				{
					LOGGER.info("Unavailable SKU:" + s);
				}
			
				// Get the Map that contains products data
				// Each product is identified by SKU
				final Map<String, Product> productData = response.getProductData();
				for (final String key : productData.keySet())
				{
					final Product product = productData.get(key);
					String priceString = product.getPrice();
					String descriptionString = product.getDescription();
					// Carriage returns and newlines in the price become spaces, so a price split
					// over two lines reaches native code on one line. The description is passed on
					// unchanged.
					priceString = priceString.replace("\n", " ").replace("\r", " ");
		            m_iapHelper.onInAppPurchaseUpdateInventoryItem(product.getSku(), product.getTitle(), priceString, descriptionString);
				}
				
				break;
			}
			case NOT_SUPPORTED:
				LOGGER.info("onProductDataResponse, NOT_SUPPORTED");
				break;

			case FAILED:
				LOGGER.info("onProductDataResponse FAILED");
				break;
		}
	}

	@Override
	public void onPurchaseResponse(final PurchaseResponse response)
	{
		LOGGER.info("onPurchaseResponse");

		final PurchaseResponse.RequestStatus status = response.getRequestStatus();
		// Only successful and already-purchased responses are acted on; other statuses produce no
		// callback.
		switch (status)
		{
			case SUCCESSFUL:
			case ALREADY_PURCHASED:
			{
				LOGGER.info("onPurchaseResponse SUCCESSFUL/ALREADY_PURCHASED");
				final Receipt receipt = response.getReceipt();
				// Fulfillment is confirmed in both cases before ownership is reported, and a
				// canceled receipt is reported as not owned.
				PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
				m_iapHelper.onInAppPurchaseUpdate(!receipt.isCanceled(), receipt.getSku());
				break;
			}
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response)
	{
		LOGGER.info("onPurchaseUpdatesResponse");

		PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
		switch (status)
		{
			case SUCCESSFUL:
				if (m_bResetPurchasesOnUpdate)
				{	// Force a reset to remove invalid entries, then re-enable what we just got back from the server
					LOGGER.info("Resetting purchase info, and then re-updating from the server!");
					// Clearing all configured SKUs first means any SKU without a receipt ends up
					// not owned. With SKUs A and B and a receipt only for A, A is set false and
					// then true, and B stays false. The flag is cleared so that later pages do not
					// undo earlier ones.
					for (int i = 0; i < skusToAlwaysFind.size(); ++i)
					{
						m_iapHelper.onInAppPurchaseUpdate(false, skusToAlwaysFind.get(i));
					}
					m_bResetPurchasesOnUpdate = false;
				}

				LOGGER.info("Validating ALL receipts!");
				for (final Receipt receipt : response.getReceipts())
				{
					LOGGER.info("receipts sku " + receipt.getSku() + (receipt.isCanceled() ? " Canceled" : " Owned"));
					m_iapHelper.onInAppPurchaseUpdate(!receipt.isCanceled(), receipt.getSku());
				}

				// loop the request if hasMore is true
				if (response.hasMore())
				{
					LOGGER.info("Initiating Another Purchase Updates as hasmore is true");
					// Passing false continues from the previous page instead of starting over, and
					// this callback runs again for the next page.
					PurchasingService.getPurchaseUpdates(false);
				}
				else
				{
                    LOGGER.info("calling onInAppPurchaseFinishInventory");
                    // Reached only on the last page. A failed response reports a failed history
                    // and no inventory finish, and other statuses report nothing.
                    m_iapHelper.onInAppPurchaseFinishInventory();

                    // Amazon calls both the inventory request and the purchase updates at this point!
                    m_iapHelper.onInAppPurchaseFinishPurchaseHistory(true);
				}
				break;

			case FAILED:
				LOGGER.info("onPurchaseUpdatesResponse FAILED ");
				m_iapHelper.onInAppPurchaseFinishPurchaseHistory(false);
				break;
			default:
				break;
		}
	}

	@Override
	public void onUserDataResponse(final UserDataResponse response)
	{
		final UserDataResponse.RequestStatus status = response.getRequestStatus();
		switch (status)
		{
			case SUCCESSFUL:
				LOGGER.info("onUserDataResponse, SUCCESSFUL");
				currentUserId = response.getUserData().getUserId();
				currentMarketplace = response.getUserData().getMarketplace();
				
				if (skusToAlwaysFind != null)
				{
					LOGGER.info("Validating SKUs with Amazon");
					// The SDK takes a Set, so duplicate SKUs in the list collapse into one query
					// entry.
					final Set<String> productSkus = new HashSet<String>();
					for (int i = 0; i < skusToAlwaysFind.size(); ++i)
					{
						productSkus.add(skusToAlwaysFind.get(i));
					}
					PurchasingService.getProductData(productSkus);
				}

				break;
			case FAILED:
				LOGGER.info("onUserDataResponse, FAILED");
				break;
			case NOT_SUPPORTED:
				LOGGER.info("onUserDataResponse, NOT_SUPPORTED");
				break;
			default:
				break;
		}
	}
}
