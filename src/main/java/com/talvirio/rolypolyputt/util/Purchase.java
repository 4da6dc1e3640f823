package com.talvirio.rolypolyputt.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it in JSON: the product and the token that consumes it.
 */
public class Purchase
{
	String mSku;
	String mToken;

	public Purchase(String json) throws JSONException
	{
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() { return mSku; }
}
