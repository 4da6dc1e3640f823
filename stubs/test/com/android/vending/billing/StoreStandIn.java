package com.android.vending.billing;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Play Store's billing service: billing is supported, the products of its
 * catalogue have details, nothing is owned, and every buy is answered unpaid (the user cancelled).
 */
public class StoreStandIn extends IInAppBillingService.Stub
{
	private final Map<String, String> catalogue = new LinkedHashMap<String, String>();

	public StoreStandIn add(String sku, String title, String description, String price) throws JSONException
	{
		catalogue.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("title", title)
				.put("description", description).put("price", price).toString());
		return this;
	}

	// The host's part: the device's Play Store answers the billing bind intent with this store.
	public void register(Application app)
	{
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "InAppBillingService"), this);
	}

	public int isBillingSupported(int apiVersion, String packageName, String type)
	{
		return 0;
	}

	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			if (catalogue.containsKey(sku))
				details.add(catalogue.get(sku));
		Bundle answer = response(0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		return response(1);
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle answer = response(0);
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
		return answer;
	}

	// Nothing is owned, so nothing can be consumed.
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		return 8;
	}

	protected static Bundle response(int code)
	{
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", code);
		return answer;
	}
}
