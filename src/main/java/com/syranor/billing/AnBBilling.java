/*
 * Connects to the Play billing client only when a call needs it, looks products up, starts
 * purchase flows and keeps the purchases whose signatures verify. Each public call goes through
 * connect, which reuses a ready client or builds a new one with this object as the purchase
 * listener, and then runs the step that needs the store. launch parks the caller's callback and
 * payload in fields that onPurchasesUpdated reads and clears, so a later launch replaces an
 * unanswered one. Verified purchases and their payloads sit in two maps keyed by order id; keep
 * fills them, consume empties them, and getPurchaseResult turns them into the JSON handed back to
 * callers.
 */
package com.syranor.billing;

import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.syranor.AnBSDK;
import com.syranor.AnBSDKCallback;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play billing for the SDK. A purchase counts only when its signature verifies against
 * the app's public key given to init.
 */
public class AnBBilling implements PurchasesUpdatedListener
{
	private static final String LOG_TAG = "AnBBilling";

	/**
	 * A Base64 X.509 key that verify decodes on every check; while it is null every purchase fails
	 * verification.
	 */
	private String mPublicKey;
	/**
	 * Null until the first connect and again after onDestroy; connect replaces it whenever it is
	 * not ready.
	 */
	private BillingClient mClient;
	/**
	 * The callback of the purchase in flight: launch sets it, onPurchasesUpdated takes and clears
	 * it, so an update with no launch waiting is ignored.
	 */
	private AnBSDKCallback mPurchaseCallback;
	/**
	 * The payload of the last launched purchase, which keep stores with a successful purchase;
	 * nothing clears it, so it stays until the next launch.
	 */
	private String mPurchasePayload;
	/** Verified purchases by order id, and the payload each was bought with. */
	private final HashMap<String, Purchase> mPurchases = new HashMap<>();
	private final HashMap<String, String> mPayloads = new HashMap<>();

	public void init(String base64EncodedPublicKey)
	{
		mPublicKey = base64EncodedPublicKey;
	}

	/**
	 * Runs onReady once the store is connected; a failed connection goes to cb as -1501.
	 */
	private void connect(final Runnable onReady, final AnBSDKCallback cb)
	{
		// A ready client is reused; otherwise a new one replaces any earlier one, and onReady
		// waits until setup has finished.
		if (mClient != null && mClient.isReady())
		{
			onReady.run();
			return;
		}
		// This object is the purchases listener, so the result of every billing flow on this
		// client arrives in onPurchasesUpdated.
		mClient = BillingClient.newBuilder(AnBSDK.MainActivity).setListener(this).enablePendingPurchases().build();
		mClient.startConnection(new BillingClientStateListener()
		{
			@Override
			public void onBillingSetupFinished(BillingResult result)
			{
				if (result.getResponseCode() == BillingResponseCode.OK)
					onReady.run();
				else
					cb.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_SETUP, String.valueOf(result.getResponseCode()), result.getDebugMessage()));
			}

			@Override
			public void onBillingServiceDisconnected()
			{
				// The disconnection is only logged; the next call finds isReady false, and connect
				// builds and starts a fresh client.
				Log.d(LOG_TAG, "billing service disconnected");
			}
		});
	}

	/**
	 * Connects with key as the app's public key (when given) and reports the purchases the user
	 * still owns, as a JSON array of getPurchaseResult objects.
	 */
	public void startSetup(String key, final AnBSDKCallback cb)
	{
		// A null or empty key leaves the key given to init in place.
		if (key != null && !key.isEmpty())
			mPublicKey = key;

		connect(new Runnable()
		{
			public void run()
			{
				mClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener()
				{
					@Override
					public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases)
					{
						if (result.getResponseCode() != BillingResponseCode.OK)
						{
							cb.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_QUARYINVECTORY, String.valueOf(result.getResponseCode()), result.getDebugMessage()));
							return;
						}
						JSONArray owned = new JSONArray();
						for (Purchase purchase : purchases)
						{
							// A null payload keeps any payload already recorded for the order.
							// Purchases that fail verification are left out, so a wrong key gives
							// an empty array rather than a failure.
							if (keep(purchase, null))
								owned.put(getPurchaseResult(purchase));
						}
						cb.onSuccess(owned.toString());
					}
				});
			}
		}, cb);
	}

	private interface OnDetails
	{
		void onDetails(SkuDetails details);
	}

	/**
	 * Looks the product up; an error is -1506 and a product the store doesn't know -1507.
	 */
	private void queryDetails(final String sku, final String type, final AnBSDKCallback cb, final OnDetails onDetails)
	{
		connect(new Runnable()
		{
			public void run()
			{
				// Only this one sku is asked for, so the first entry of the answer is the product.
				SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(sku)).setType(type).build();
				mClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener()
				{
					@Override
					public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list)
					{
						if (result.getResponseCode() != BillingResponseCode.OK)
							cb.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_QUARY_SKU_DETAIL, String.valueOf(result.getResponseCode()), result.getDebugMessage()));
						else if (list == null || list.isEmpty())
							cb.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_INVALIDPRODUCT, "invalid product: " + sku));
						else
							onDetails.onDetails(list.get(0));
					}
				});
			}
		}, cb);
	}

	public void getItemList(String sku, final AnBSDKCallback cb)
	{
		queryDetails(sku, BillingClient.SkuType.INAPP, cb, new OnDetails()
		{
			public void onDetails(SkuDetails details)
			{
				// Answers with the store's own JSON for the product.
				cb.onSuccess(details.getOriginalJson());
			}
		});
	}

	public void purchase(String productId, String payload, AnBSDKCallback cb)
	{
		launch(productId, BillingClient.SkuType.INAPP, payload, cb);
	}

	public void subscription(String productId, String payload, AnBSDKCallback cb)
	{
		launch(productId, BillingClient.SkuType.SUBS, payload, cb);
	}

	/**
	 * The answer comes through onPurchasesUpdated; a product that can't be bought is -1505.
	 */
	private void launch(String productId, String type, final String payload, final AnBSDKCallback cb)
	{
		// Lookup failures arrive as error info of their own; this wrapper reports them again as
		// purchase errors, keeping their code and msg. queryDetails and connect only ever call
		// onFail on it, because success goes to onDetails.
		final AnBSDKCallback failAsPurchase = new AnBSDKCallback()
		{
			public void onSuccess(String result)
			{
			}

			public void onFail(String result)
			{
				cb.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_PURCHASE, AnBSDK.getItemFromInfo(result, "code"), AnBSDK.getItemFromInfo(result, "msg")));
			}
		};
		queryDetails(productId, type, failAsPurchase, new OnDetails()
		{
			public void onDetails(SkuDetails details)
			{
				mPurchaseCallback = cb;
				mPurchasePayload = payload;
				BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details).setObfuscatedAccountId(payload).build();
				BillingResult result = mClient.launchBillingFlow(AnBSDK.MainActivity, params);
				if (result.getResponseCode() != BillingResponseCode.OK)
				{
					// A flow that did not start clears the pending callback, so a later update is
					// not routed to this caller.
					mPurchaseCallback = null;
					cb.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_PURCHASE, String.valueOf(result.getResponseCode()), result.getDebugMessage()));
				}
			}
		});
	}

	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases)
	{
		// The callback is taken and cleared first, so each launch is answered once at most.
		AnBSDKCallback cb = mPurchaseCallback;
		mPurchaseCallback = null;
		if (cb == null)
			return;

		int code = result.getResponseCode();
		if (code == BillingResponseCode.USER_CANCELED)
		{
			// A cancel answers with the bare string "cancel" instead of error info, so callers can
			// tell it apart from an error.
			cb.onFail("cancel");
		}
		else if (code != BillingResponseCode.OK || purchases == null || purchases.isEmpty())
		{
			cb.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_PURCHASE, String.valueOf(code), result.getDebugMessage()));
		}
		else if (!keep(purchases.get(0), mPurchasePayload))
		{
			// Only the first purchase of the update is checked; keep records it together with
			// mPurchasePayload.
			cb.onFail(AnBSDK.getErrorInfo(AnBSDK.ERROR_BILLING_PURCHASE, "signature verification failed"));
		}
		else
		{
			// The reported JSON includes the payload that keep has just stored.
			cb.onSuccess(getPurchaseResult(purchases.get(0)).toString());
		}
	}

	/**
	 * Keeps a purchase whose signature verifies; a null payload keeps the one already known.
	 */
	private boolean keep(Purchase purchase, String payload)
	{
		// A purchase that fails verification is neither stored nor given a payload.
		if (!verify(purchase.getOriginalJson(), purchase.getSignature()))
		{
			Log.e(LOG_TAG, "purchase signature verification failed: " + purchase.getOrderId());
			return false;
		}
		// A second call for the same order id replaces the stored purchase.
		mPurchases.put(purchase.getOrderId(), purchase);
		if (payload != null)
			mPayloads.put(purchase.getOrderId(), payload);
		return true;
	}

	private boolean verify(String signedData, String signature)
	{
		// A missing key or signature fails at once, before any key is built.
		if (mPublicKey == null || signature == null || signature.isEmpty())
			return false;
		try
		{
			// The key is rebuilt on every check; a malformed key throws, and the catch below turns
			// that into a failed check.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature covers the purchase's original JSON as UTF-8 bytes, so the string must
			// be exactly the one the store returned.
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "verify: " + e);
			return false;
		}
	}

	public void consume(final String token)
	{
		// With no client yet, that is before any connect, the call does nothing.
		if (mClient == null)
			return;
		mClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), new ConsumeResponseListener()
		{
			@Override
			public void onConsumeResponse(BillingResult result, String purchaseToken)
			{
				if (result.getResponseCode() != BillingResponseCode.OK)
				{
					Log.e(LOG_TAG, "consume failed: " + result.getResponseCode());
					return;
				}
				// Finds the stored purchase by its token and drops it and its payload; returning
				// right after the removal means the map is never iterated once it has been
				// changed.
				for (Purchase purchase : mPurchases.values())
				{
					if (purchase.getPurchaseToken().equals(purchaseToken))
					{
						mPurchases.remove(purchase.getOrderId());
						mPayloads.remove(purchase.getOrderId());
						return;
					}
				}
			}
		});
	}

	public void onDestroy()
	{
		// Dropping the client makes the next call build a fresh one in connect.
		if (mClient != null)
			mClient.endConnection();
		mClient = null;
	}

	/**
	 * Play billing answers through onPurchasesUpdated, so no activity result is billing's.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	public Purchase getPurchasesByOrderId(String orderId)
	{
		return mPurchases.get(orderId);
	}

	public JSONObject getPurchaseResult(Purchase purchase)
	{
		JSONObject result = new JSONObject();
		try
		{
			result.put("orderId", purchase.getOrderId());
			// productId holds only the first sku of the purchase.
			result.put("productId", purchase.getSkus().get(0));
			result.put("purchaseToken", purchase.getPurchaseToken());
			result.put("purchaseTime", purchase.getPurchaseTime());
			String payload = mPayloads.get(purchase.getOrderId());
			// A purchase with no recorded payload, for example one that startSetup found for an
			// order not bought since this object was made, reports an empty string.
			result.put("developerPayload", payload != null ? payload : "");
			result.put("originalJson", purchase.getOriginalJson());
			result.put("signature", purchase.getSignature());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The receipt-check server's address, from billing.properties beside this class.
	 */
	public String getPurchaseCheckReceiptUri()
	{
		Properties settings = new Properties();
		try (InputStream in = AnBBilling.class.getResourceAsStream("billing.properties"))
		{
			settings.load(in);
		}
		catch (IOException e)
		{
			Log.e(LOG_TAG, "billing.properties: " + e);
		}
		// A read error is only logged, so the address falls back to an empty string.
		return settings.getProperty("check_receipt_uri", "");
	}
}
