package jp.co.quavilix.asdk.billing.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Product details and owned purchases that one inventory query brought, by SKU.
 */
public class Inventory {
	private final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	/** null when the store returned no details for the SKU. */
	public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }
	/** null when no verified purchase of the SKU is owned. */
	public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }

	void addSkuDetails(SkuDetails d) { mSkuMap.put(d.getSku(), d); }
	void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
}
