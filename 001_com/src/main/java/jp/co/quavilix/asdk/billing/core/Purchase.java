package jp.co.quavilix.asdk.billing.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store signed it: its JSON (INAPP_PURCHASE_DATA) and signature
 * (INAPP_DATA_SIGNATURE). It is consumed by its purchase token.
 */
public class Purchase {
	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mOrderId;
	private final String mToken;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		mSku = o.getString("productId");
		mOrderId = o.optString("orderId");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() { return mSku; }
	public String getOrderId() { return mOrderId; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }
	public String getToken() { return mToken; }
}
