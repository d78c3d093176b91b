/*
 * Tests BillingManager against the InAppBillingStore that UnityGame.installStore binds for the
 * billing intent. Each test starts a fresh game and a store that lists gem10 and gem50. The
 * manager reports to the game object Purchase, and the helpers parse those messages as JSON and
 * reduce the last one to state/errorcode. The labels below name the codes: 1/0 initialized, 4/3
 * service start failed, 6/0 product list, 9/0 cancelled, 4/6 failed.
 */
package jp.co.quavilix.asdk.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBillingStore;
import com.calvotor.cs1.appmodulekit.app.AppActivity;
import com.calvotor.cs1.appmodulekit.app.UnityGame;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
	private AppActivity game;
	private InAppBillingStore store;

	@Before
	public void startGameAndStore() {
		game = UnityGame.start();
		store = new InAppBillingStore(game);
		store.listProduct("gem10", "10 gems", "A pouch of gems", "120", "JPY");
		store.listProduct("gem50", "50 gems", "A chest of gems", "480", "JPY");
	}

	private static String purchase(String sku) {
		// The token is token-<sku>, which is what the store matches when a purchase is consumed.
		return "{\"orderId\":\"GPA.0001\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}";
	}

	/** What the game object Purchase was sent, in order. */
	private static List<JSONObject> sent() throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (String message : UnityGame.messages()) {
			// Every logged message is taken to be Purchase.Send(...); the prefix and the closing
			// parenthesis are cut off before parsing.
			out.add(new JSONObject(message.substring("Purchase.Send(".length(), message.length() - 1)));
		}
		return out;
	}

	private static String lastState() throws Exception {
		List<JSONObject> sent = sent();
		JSONObject state = sent.get(sent.size() - 1).getJSONObject("state");
		// For example, a last message holding {"state":{"state":6,"errorcode":0}} gives 6/0.
		return state.getInt("state") + "/" + state.getInt("errorcode");
	}

	private BillingManager initialized() throws Exception {
		UnityGame.installStore(store);
		final BillingManager billing = BillingManager.CreateInstance();
		billing.Initialize();
		// Waiting for exactly one message assumes the log was empty before Initialize, which
		// UnityGame.start or a ShadowLog.clear ensures.
		UnityGame.await(() -> UnityGame.messages().size() == 1);
		assertEquals("Initialized", "1/0", lastState());
		return billing;
	}

	private void requestProducts(BillingManager billing, String... skus) throws Exception {
		// Earlier SKUs are cleared so that only the ones named here are requested.
		billing.ClearProductInfo();
		for (String sku : skus) billing.AddProductInfo(sku);
		billing.RequestProductInfo();
		UnityGame.await(() -> UnityGame.messages().toString().contains("\"state\":6"));
	}

	@Test
	public void initializeFailsWithoutAStoreAndSucceedsWithOne() throws Exception {
		BillingManager billing = BillingManager.CreateInstance();
		billing.Initialize();
		UnityGame.await(() -> UnityGame.messages().size() == 1);
		assertEquals("Failed, ServiceStart", "4/3", lastState());
		assertEquals(-1, billing.GetState());
		assertEquals(-2, billing.GetServiceState());

		// The log is cleared so that initialized() counts only its own message.
		ShadowLog.clear();
		billing = initialized();
		assertEquals(1, billing.GetServiceState());
		assertTrue(billing.IsBillingCompleted());
		billing.Test2(new String[] {"a"});
		billing.Test3("b", new String[] {"c", "d"});
		assertTrue(UnityGame.logs("XEEN").contains("BillingManager : Test3 String : a1=b a2.len=2"));
		BillingManager.DeleteInstance();
		assertEquals(-2, billing.GetServiceState());
	}

	@Test
	public void productsReachTheGameButAPurchaseThatDoesNotVerifyIsNoReceipt() throws Exception {
		// The store holds this purchase and lists it in getPurchases, but its signature does not
		// verify.
		store.givePurchase(purchase("gem10"), "unverified");
		BillingManager billing = initialized();
		requestProducts(billing, "gem10", "gem50", "ghost");

		List<JSONObject> sent = sent();
		// Four messages: the initialized state, one each for gem10 and gem50, and the final state;
		// ghost is not listed, so the store returns no details for it.
		assertEquals(4, sent.size());
		assertEquals("gem10", sent.get(1).getJSONObject("product").getString("id"));
		assertEquals("480", sent.get(2).getJSONObject("product").getString("price"));
		assertFalse(UnityGame.messages().toString().contains("receipt"));
		assertEquals("GotProductList", "6/0", lastState());
		assertEquals(1, billing.GetState());
		// Not owned: the purchase whose signature does not verify was left out.
		assertFalse(billing.Consume("gem10"));
	}

	@Test
	public void purchaseIsCancelledOrFailsWhenTheStoreOrTheSignatureRefuses() throws Exception {
		BillingManager billing = initialized();
		requestProducts(billing, "gem10");

		billing.Payment("ghost", "payload");
		// The store answers ITEM_UNAVAILABLE for an unlisted SKU, which reaches the game as 4/6.
		assertEquals("the store refuses an unlisted product", "4/6", lastState());

		billing.Payment("gem10", "payload");
		assertEquals(1999, shadowOf(game).getLastIntentSenderRequest().requestCode);
		// A cancelled result for request code 1999 gives 9/0 and leaves GetState at 3.
		shadowOf(game).callOnActivityResult(1999, Activity.RESULT_CANCELED, null);
		assertEquals("Canceled", "9/0", lastState());
		assertEquals(3, billing.GetState());

		billing.Payment("gem10", "payload");
		// A successful response carrying purchase data still fails when the signature does not
		// verify.
		shadowOf(game).callOnActivityResult(1999, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", purchase("gem10"))
				.putExtra("INAPP_DATA_SIGNATURE", "unverified"));
		assertEquals("Failed", "4/6", lastState());
		assertEquals(-1, billing.GetState());
	}
}
