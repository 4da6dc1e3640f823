/*
 * Binds to the Play Store billing service and turns its bundles into IabResult, Inventory,
 * Purchase and SkuDetails objects. startSetup sets mService once the connection arrives, and every
 * other call goes through that field. Inventory queries and consumes run on a new thread and post
 * their listener call to mHandler. launchPurchaseFlow parks a request code and listener that
 * handleActivityResult takes and clears, and each reported purchase passes verify first.
 */
package com.talvirio.rolypolyputt.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the Play Store's billing service (in-app billing API 3, in-app products): setup,
 * inventory and product details, the purchase flow and consuming. A purchase counts only when
 * its data verifies against the app's public key.
 */
public class IabHelper
{
	/**
	 * Store codes here are non-negative, with 0 for success. The helper's own failures are
	 * negative, so IabResult.isSuccess, which tests only for 0, treats all of them as failures.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

	/**
	 * Every service call passes this version, and every query or buy also passes the in-app type.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	Context mContext;
	String mSignatureBase64;
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Bound to the main looper, so listeners called from worker threads run on the UI thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Written by launchPurchaseFlow, then read and cleared by handleActivityResult; a null
	 * mPurchaseListener means no flow awaits a result.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }
	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }
	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

	public IabHelper(Context ctx, String base64PublicKey)
	{
		mContext = ctx;
		mSignatureBase64 = base64PublicKey;
	}

	/**
	 * The listener hears once per call: at once if binding fails, else when onServiceConnected
	 * runs. A code of 3 from isBillingSupported arrives as a failure.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					listener.onIabSetupFinished(new IabResult(response, "Billing v3 " + (response == BILLING_RESPONSE_RESULT_OK ? "supported." : "not supported.")));
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
				}
			}

			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
			}
		};
		// The intent names the store's package explicitly, which bindService requires for service
		// intents on newer Android releases.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// When bindService returns false no connection callback follows, so the failure is
		// reported here with code 3.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE))
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
	}

	/**
	 * A second call skips the unbind. With the listener gone, a late purchase result makes
	 * handleActivityResult return false.
	 */
	public void dispose()
	{
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener)
	{
		queryInventoryAsync(false, null, listener);
	}

	// Runs off the UI thread; the listener gets the result on the UI thread.
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener)
	{
		new Thread(new Runnable() {
			public void run()
			{
				// The listener gets this inventory whatever the outcome; after a failed details
				// query it still holds the verified purchases.
				final Inventory inv = new Inventory();
				int response;
				try {
					response = queryPurchases(inv);
					if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails)
						response = querySkuDetails(inv, moreSkus);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				} catch (JSONException e) {
					response = IABHELPER_BAD_RESPONSE;
				}
				final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refresh successful." : "Error refreshing inventory.");
				mHandler.post(new Runnable() {
					public void run()
					{
						listener.onQueryInventoryFinished(result, inv);
					}
				});
			}
		}).start();
	}

	// Adds the owned purchases whose signature verifies.
	int queryPurchases(Inventory inv) throws RemoteException, JSONException
	{
		Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
		int response = owned.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK)
			return response;
		ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		// Signature i belongs to data entry i. A failed check drops only that entry, and since the
		// map is keyed by SKU, a later purchase of the same SKU replaces an earlier one.
		for (int i = 0; i < data.size(); i++) {
			if (verify(data.get(i), signatures.get(i))) {
				Purchase purchase = new Purchase(data.get(i));
				inv.mPurchaseMap.put(purchase.getSku(), purchase);
			} else {
				Log.w("IabHelper", "Purchase signature verification failed: " + data.get(i));
			}
		}
		return response;
	}

	int querySkuDetails(Inventory inv, List<String> skus) throws RemoteException, JSONException
	{
		// With no SKUs to look up it answers success without calling the store, leaving mSkuMap
		// empty.
		if (skus == null || skus.isEmpty())
			return BILLING_RESPONSE_RESULT_OK;
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
		int response = details.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK)
			return response;
		// Each entry is keyed by its productId. An entry that fails to parse throws out of the
		// loop, keeping the entries already added.
		for (String json : details.getStringArrayList("DETAILS_LIST")) {
			SkuDetails d = new SkuDetails(json);
			inv.mSkuMap.put(d.mSku, d);
		}
		return response;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
	{
		IabResult result;
		try {
			Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
			int response = buy.getInt("RESPONSE_CODE");
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
				// Stored before the purchase screen starts, so the result that comes back through
				// handleActivityResult can be matched to this flow.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			result = new IabResult(response, "Unable to buy item " + sku);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent for " + sku);
		}
		// Every path that does not launch ends here: the stored listener is cleared and the
		// caller's listener hears the failure at once, with no purchase.
		mPurchaseListener = null;
		listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * Returns false for a result that is not the purchase flow's; else reports the purchase to
	 * the flow's listener, as a success only when its data and signature verify.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before reporting, so a second result with the same code returns false instead of
		// reporting twice.
		mPurchaseListener = null;

		Purchase purchase = null;
		// A result with no RESPONSE_CODE extra reads as 0 and counts as success. A cancelled flow,
		// a store error and data that fails to verify or parse all end in the same -1003 report.
		if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", 0) == BILLING_RESPONSE_RESULT_OK) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			if (verify(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
				try {
					purchase = new Purchase(purchaseData);
				} catch (JSONException e) {
					Log.w("IabHelper", "Bad purchase data: " + purchaseData);
				}
			}
		}
		if (purchase == null)
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Purchase failed or did not verify."), null);
		else
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		return true;
	}

	// Consumes off the UI thread; the listener, if any, gets the result on the UI thread.
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		new Thread(new Runnable() {
			public void run()
			{
				int response;
				try {
					// The token came from the purchase JSON's purchaseToken; the store's answer is
					// passed through as the result code.
					response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				final IabResult result = new IabResult(response, "Consume " + purchase.getSku());
				if (listener != null) {
					mHandler.post(new Runnable() {
						public void run()
						{
							listener.onConsumeFinished(purchase, result);
						}
					});
				}
			}
		}).start();
	}

	// RSA with SHA1 over the purchase data, against the X.509 public key in base64. A key or
	// signature that does not decode verifies nothing.
	boolean verify(String data, String signature)
	{
		try {
			// The key is rebuilt from mSignatureBase64 on every call, so a change to that field
			// applies to the next check.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(data.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w("IabHelper", "Signature not verified: " + e);
			return false;
		}
	}
}
