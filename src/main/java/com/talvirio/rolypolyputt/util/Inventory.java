package com.talvirio.rolypolyputt.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What an inventory query found: the details of the products asked for and the owned purchases.
 */
public class Inventory
{
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }

	public List<String> getAllOwnedSkus() { return new ArrayList<String>(mPurchaseMap.keySet()); }
}
