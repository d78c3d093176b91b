/*
 * Parses one product-details JSON object into read-only fields that Inventory stores by SKU.
 */
package jp.co.quavilix.asdk.billing.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the store's DETAILS_LIST.
 */
public class SkuDetails {
	private final String mSku;
	private final String mTitle;
	private final String mDescription;
	private final String mPrice;
	private final String mCurrency;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		// productId is required: getString throws JSONException when it is absent, which
		// queryInventoryAsync reports as -1002; the other fields fall back to empty strings.
		mSku = o.getString("productId");
		mTitle = o.optString("title");
		mDescription = o.optString("description");
		mPrice = o.optString("price");
		mCurrency = o.optString("price_currency_code");
	}

	public String getSku() { return mSku; }
	public String getTitle() { return mTitle; }
	public String getDescription() { return mDescription; }
	public String getPrice() { return mPrice; }
	public String getCurrency() { return mCurrency; }
}
