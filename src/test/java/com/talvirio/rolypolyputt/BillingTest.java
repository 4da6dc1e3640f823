/*
 * Exercises the activity's billing paths in three setups: StoreStandIn as host() registers it, a
 * failed binding, and PaidStore, put into the activity's static iabHelper by reflection. Each
 * check reads the engine calls through log, which keeps their order.
 */
package com.talvirio.rolypolyputt;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.StoreStandIn;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class BillingTest extends ActivityTest
{
	@Test
	public void productListGivesEachProductsDetailsOnce() throws Exception
	{
		// The second request asks again for Coins, and the assertion shows it adds no second coins
		// entry. Ids arrive lowercase, and prices arrive without the dollar sign, each after an
		// isIAPDollars true call.
		GL2JNIActivity.GetIAPList("Coins;Gold");
		GL2JNIActivity.GetIAPList("Coins");
		await("UpdateProductInfo", "gold");
		// await stops at gold's entry; settle then gives any late duplicate time to arrive before
		// the check.
		settle();
		assertEquals("[[isIAPDollars, true], [UpdateProductInfo, coins, Coins, A bag of coins, 0.99], [isIAPDollars, true], [UpdateProductInfo, gold, Gold, A chest of gold, 4.99]]",
				log("UpdateProductInfo", "isIAPDollars"));
	}

	@Test
	public void theStoreStandInSellsNothing() throws Exception
	{
		// StoreStandIn opens no purchase screen, and neither buying nor restoring reports a
		// purchase to the engine.
		GL2JNIActivity.PurchaseIAPItem("gold");
		GL2JNIActivity.RestorePurchases();
		settle();
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		assertEquals("[]", log("PurchaseItemEvent"));
	}

	@Test
	public void aFailedSetupCannotMakePayments()
	{
		// Binding then returns false, so startSetup reports code 3 at once. The rebuilt activity's
		// record, cleared just before, shows payments off.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		ShadowGL2JNILib.reset();
		Robolectric.buildActivity(GL2JNIActivity.class).setup();
		assertEquals("[[CanMakePayments, false]]", log("CanMakePayments"));
	}

	// A store that is paid, with a key pair of the test's own: it owns gold, and coins under a
	// wrong signature.
	static class PaidStore extends StoreStandIn
	{
		/**
		 * A fresh key pair per store, so only signatures made by sign verify against the injected
		 * public key.
		 */
		final KeyPair keys;
		final List<String> consumed = Collections.synchronizedList(new ArrayList<String>());

		PaidStore() throws Exception
		{
			keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		}

		static String data(String sku)
		{
			return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}";
		}

		String sign(String data) throws Exception
		{
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(keys.getPrivate());
			signature.update(data.getBytes());
			return Base64.encodeToString(signature.sign(), Base64.DEFAULT);
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
		{
			Bundle answer = response(0);
			answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
			return answer;
		}

		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
		{
			Bundle answer = response(0);
			try {
				answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(Arrays.asList(data("gold"), data("coins"))));
				// Both signatures are over gold's data, so the coins entry fails verification in
				// queryPurchases and is dropped.
				answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Arrays.asList(sign(data("gold")), sign(data("gold")))));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			return answer;
		}

		public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
		{
			consumed.add(purchaseToken);
			return 0;
		}
	}

	@Test
	public void aPaidStoreSellsAndRestoresOnlyVerifiedPurchases() throws Exception
	{
		PaidStore store = new PaidStore();
		Object helper = ReflectionHelpers.getStaticField(GL2JNIActivity.class, "iabHelper");
		// Skips binding by setting the service field and key directly. verify rebuilds its key on
		// each call, so the new key applies at once.
		ReflectionHelpers.setField(helper, "mService", store);
		ReflectionHelpers.setField(helper, "mSignatureBase64", Base64.encodeToString(store.keys.getPublic().getEncoded(), Base64.DEFAULT));

		GL2JNIActivity.PurchaseIAPItem("Gold");
		IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
		// No RESPONSE_CODE extra is given, so it reads as 0; this gold result verifies and is
		// reported and consumed.
		activity.onActivityResult(buy.requestCode, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", PaidStore.data("gold"))
				.putExtra("INAPP_DATA_SIGNATURE", store.sign(PaidStore.data("gold"))));
		GL2JNIActivity.PurchaseIAPItem("coins");
		// Coins carrying gold's signature fails verification, so neither an event nor a consume
		// follows.
		activity.onActivityResult(buy.requestCode, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", PaidStore.data("coins"))
				.putExtra("INAPP_DATA_SIGNATURE", store.sign(PaidStore.data("gold"))));
		assertEquals("[[PurchaseItemEvent, gold]]", log("PurchaseItemEvent"));
		// Consuming runs on its own thread; this waits up to five seconds for the token.
		for (int i = 0; i < 500 && store.consumed.isEmpty(); i++)
			Thread.sleep(10);
		assertEquals("[token-gold]", store.consumed.toString());

		GL2JNIActivity.RestorePurchases();
		// Restoring adds one gold event; the dropped coins entry adds none.
		await("PurchaseItemEvent", "[PurchaseItemEvent, gold], [PurchaseItemEvent, gold]");
		settle();
		assertEquals("[[PurchaseItemEvent, gold], [PurchaseItemEvent, gold]]", log("PurchaseItemEvent"));
	}
}
