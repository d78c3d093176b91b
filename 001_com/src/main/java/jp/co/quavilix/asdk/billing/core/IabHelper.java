/*
 * startSetup must run first: it binds to the store service and, once connected, records whether
 * in-app billing works, and the other calls use the service it leaves in mService.
 * queryInventoryAsync and consumeAsync run their remote calls on a new thread and post the
 * listener call to the main thread. launchPurchaseFlow hands off to the store's screen, and
 * handleActivityResult finishes that purchase by matching the stored request code.
 * mAsyncInProgress is shared by all three paths: set when work starts, cleared before its listener
 * runs; dispose unbinds and drops any pending purchase.
 */
package jp.co.quavilix.asdk.billing.core;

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
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Speaks Google Play's In-app Billing version 3 protocol for BillingManager: binds to the store's
 * billing service, queries product details and owned purchases, starts the store's buy flow and
 * consumes purchases. Every purchase is verified against the app's public key before it is handed
 * on. Queries and consumption run off the main thread and report on it.
 */
public class IabHelper {
	// ストアの応答コード
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * startSetup and launchPurchaseFlow also report 3 themselves when no service is bound, so the
	 * code alone does not tell a store answer from a failed bind.
	 */
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// IabHelper自身のエラーコード
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	/**
	 * All negative, and IabResult.isSuccess counts only 0 as success, so each of these reads as
	 * failure.
	 */
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	/**
	 * Given by handleActivityResult whenever the buy screen returns RESULT_CANCELED, whatever
	 * response code its data carries.
	 */
	public static final int IABHELPER_USER_CANCELLED = -1005;

	/**
	 * Bind target of startSetup; setting the package makes the service intent explicit, which
	 * bindService requires from API 21.
	 */
	private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private static final String STORE_PACKAGE = "com.android.vending";
	/**
	 * Passed on every store call; isBillingSupported checks this version during setup.
	 */
	private static final int API_VERSION = 3;
	/**
	 * Every query, buy and consume here uses this one product type; subscriptions are never
	 * requested.
	 */
	private static final String ITEM_TYPE_INAPP = "inapp";
	// getSkuDetailsが一度に受け付ける商品数
	private static final int SKU_DETAILS_BATCH = 20;

	// Debug.Log制御
	private static boolean mEnableLog = true;
	/**
	 * Static, so the switch covers every IabHelper instance at once; it starts out enabled.
	 */
	public static void EnableLog(boolean enable)
	{
		mEnableLog = enable;
	}
	private static void Log(String log)
	{
		// Debug level only, always under the tag IabHelper.
		if (mEnableLog) android.util.Log.d("IabHelper", log);
	}

	/**
	 * Application context, so bind and unbind use the same context whatever the caller passed in.
	 */
	private final Context mContext;
	/**
	 * Base64 RSA public key every purchase signature is checked against; if it is empty,
	 * verifyPurchase rejects every purchase.
	 */
	private final String mSignatureBase64;
	/**
	 * The worker threads of queryInventoryAsync and consumeAsync post through this, so those
	 * listeners run on the main thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Kept so dispose unbinds the same connection that startSetup bound.
	 */
	private ServiceConnection mServiceConn;
	/**
	 * True only when bindService accepted the bind; dispose unbinds only in that case.
	 */
	private boolean mBound;
	/**
	 * Set on connect, cleared on disconnect or dispose; all store calls go through it.
	 */
	private IInAppBillingService mService;
	/**
	 * True only after isBillingSupported answered 0; dispose resets it.
	 */
	private boolean mSetupDone;
	/**
	 * No method here refuses new work while this is set; callers can read it through
	 * IsAsyncInProgress.
	 */
	private boolean mAsyncInProgress;

	// 購入中の要求
	private int mRequestCode;
	/**
	 * Non-null only from a started buy screen until its handleActivityResult, which clears it so a
	 * second result is ignored.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * Only stores values; nothing is bound until startSetup.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	/**
	 * onServiceConnected runs on the main thread, so the setup listener does too, except for the
	 * immediate call made when the bind is refused.
	 */
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}
	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}
	/**
	 * info is null on every failure path.
	 */
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}
	/**
	 * Receives the same Purchase object that was passed to consumeAsync.
	 */
	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Binds to the store's billing service; the listener hears success, the store's error, or
	 * billing unavailable (3) when nothing can be bound.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Stored before binding so dispose can unbind it; its callbacks come later, after
		// bindService has returned.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				mService = IInAppBillingService.Stub.asInterface(binder);
				// No interface from the binder counts as billing unavailable, and mSetupDone stays
				// false.
				if (mService == null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
					return;
				}
				int response;
				try {
					// A RemoteException here becomes -1001 instead of propagating out of the
					// callback.
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// Any code other than 0, -1001 included, leaves setup undone but still reaches the
				// listener, e.g. 3 with "In-app billing is not supported."
				mSetupDone = (response == BILLING_RESPONSE_RESULT_OK);
				Log("setup finished [" + response + "]");
				listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "In-app billing is not supported."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only the service is dropped; mBound and mSetupDone keep their values, so
				// IsSetupDone can stay true while IsSuccessBindService turns false.
				mService = null;
			}
		};
		Intent serviceIntent = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
		// BIND_AUTO_CREATE starts the service if needed; true only means binding may proceed, and
		// success arrives in onServiceConnected.
		mBound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		if (!mBound) {
			// Reported at once on the caller's thread; no connection callback follows.
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/**
	 * True between connect and disconnect or dispose, even if billing turned out unsupported.
	 */
	public boolean IsSuccessBindService() {
		return mService != null;
	}

	public boolean IsSetupDone() {
		return mSetupDone;
	}

	public boolean IsAsyncInProgress() {
		return mAsyncInProgress;
	}

	/**
	 * The worker uses mService unchecked, so startSetup must have connected first.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus, final QueryInventoryFinishedListener listener) {
		mAsyncInProgress = true;
		new Thread(new Runnable() {
			public void run() {
				// The listener receives this inventory even on failure, holding whatever was added
				// before the error.
				final Inventory inv = new Inventory();
				IabResult r;
				try {
					r = queryPurchases(inv);
					// Details are fetched only if owned purchases came back OK and the caller
					// asked; otherwise the first result is kept.
					if (r.isSuccess() && querySkuDetails) {
						r = querySkuDetails(skus, inv);
					}
				} catch (RemoteException e) {
					r = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					r = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult result = r;
				// Both the flag reset and the listener run on the main thread.
				mMainHandler.post(new Runnable() {
					public void run() {
						mAsyncInProgress = false;
						listener.onQueryInventoryFinished(result, inv);
					}
				});
			}
		}).start();
	}

	// 所有中の商品：署名を確認できたものだけを在庫に入れる
	private IabResult queryPurchases(Inventory inv) throws RemoteException, JSONException {
		// The first page is requested with no token; each Bundle's continuation token asks for the
		// next page until the token is null or empty.
		String continueToken = null;
		do {
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(owned);
			// The first failing page ends the whole query, while purchases from earlier pages stay
			// in inv.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error refreshing inventory (querying owned items).");
			}
			// Parallel lists: entry i of the data list is signed by entry i of the signature list.
			ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			for (int i = 0; i < dataList.size(); i++) {
				// A purchase that fails verification is only logged and left out; the query still
				// succeeds without it.
				if (verifyPurchase(mSignatureBase64, dataList.get(i), signatureList.get(i))) {
					// Purchase parsing can throw JSONException, which aborts the query and becomes
					// -1002 in queryInventoryAsync.
					inv.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
				} else {
					Log("owned purchase left out: signature verification FAILED " + dataList.get(i));
				}
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continueToken));
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	private IabResult querySkuDetails(List<String> skus, Inventory inv) throws RemoteException, JSONException {
		// SKUs go out in slices of 20; e.g. 45 SKUs are sent as 0–19, 20–39 and 40–44, with
		// Math.min cutting the last slice.
		for (int from = 0; from < skus.size(); from += SKU_DETAILS_BATCH) {
			Bundle query = new Bundle();
			// putStringArrayList needs an ArrayList, so the subList view is copied into one.
			query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus.subList(from, Math.min(from + SKU_DETAILS_BATCH, skus.size()))));
			Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
			int response = getResponseCode(details);
			// A failing batch stops here; details from earlier batches remain in inv.
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return new IabResult(response, "Error refreshing inventory (querying prices of items).");
			}
			// Entries are keyed by productId, so a later entry with the same SKU replaces an
			// earlier one.
			for (String json : details.getStringArrayList("DETAILS_LIST")) {
				inv.addSkuDetails(new SkuDetails(json));
			}
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/**
	 * Starts the store's buy intent; its result comes back through the activity's
	 * onActivityResult to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		// Checks only the bound service, not mSetupDone.
		if (mService == null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."), null);
			return;
		}
		try {
			// extraData travels to the store as the purchase's developer payload.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				Log("unable to buy item [" + response + "]");
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored before the screen starts because the answer arrives later through
			// handleActivityResult; a new call replaces any earlier pending listener.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			mAsyncInProgress = true;
			// The empty Intent and three zeros add no fill-in extras or flag changes; the result
			// returns to act's onActivityResult under requestCode.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// Undoes the pending state, since a screen that never opened sends no result.
			mAsyncInProgress = false;
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			// Only getBuyIntent throws this, before any pending state was set, so nothing needs
			// resetting.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * @return true when this was the result of the pending purchase
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with another request code, or one arriving when no purchase is pending, is left
		// for other handlers and returns false.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so a repeated result for the same code is ignored.
		mPurchaseListener = null;
		mAsyncInProgress = false;

		IabResult result;
		Purchase purchase = null;
		// Missing data counts as -1002; data without RESPONSE_CODE yields 0 from getResponseCode.
		int response = (data == null) ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
		// Checked first, so a cancelled flow is always -1005.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			// A non-zero store code is kept, e.g. RESULT_OK with response 5 reports 5; a non-OK
			// result code with response 0 reports -1002.
			result = new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE, "Problem purchasing item.");
		} else {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			// Missing or empty data or signature also fail here.
			if (!verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
			} else {
				try {
					// JSON lacking productId throws here, and the purchase is reported as -1002
					// with no Purchase.
					purchase = new Purchase(purchaseData, dataSignature);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		Log("purchase finished " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * mService must be connected, as for queryInventoryAsync.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		mAsyncInProgress = true;
		new Thread(new Runnable() {
			public void run() {
				IabResult r;
				try {
					// Consumed by token; when purchaseToken is absent, optString's empty string is
					// sent as is.
					int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
					// Any non-zero store code is passed on unchanged, with the error message.
					r = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
				} catch (RemoteException e) {
					r = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming sku " + purchase.getSku());
				}
				final IabResult result = r;
				mMainHandler.post(new Runnable() {
					public void run() {
						mAsyncInProgress = false;
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	/**
	 * Without a prior startSetup, mBound is false, so only the log and the resets happen.
	 */
	public void dispose() {
		Log("dispose");
		mSetupDone = false;
		if (mBound) {
			mContext.unbindService(mServiceConn);
			mBound = false;
		}
		mService = null;
		mPurchaseListener = null;
	}

	// RESPONSE_CODE is an Integer or a Long; a missing one means OK
	private static int getResponseCode(Bundle b) {
		// Any Number works via intValue; a value of another type would throw ClassCastException.
		Object o = (b == null) ? null : b.get("RESPONSE_CODE");
		return (o == null) ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
	}

	// RSA(SHA1)署名をBase64のX.509公開鍵で確認する。空の鍵では何も確認できない
	static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		// Empty data or signature fail too, before any key parsing.
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			// The decoded key must be X.509 SubjectPublicKeyInfo bytes; Base64.DEFAULT tolerates
			// line breaks in the text.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// getBytes uses the platform default charset, UTF-8 on Android, and the signature must
			// cover exactly these bytes.
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	}
}
