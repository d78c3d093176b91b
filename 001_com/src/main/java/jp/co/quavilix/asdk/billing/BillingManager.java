/*
 * Connects Unity to in-app billing through IabHelper and reports each outcome to Unity as a JSON
 * string sent to the Purchase object's Send method. The expected order is CreateInstance, then
 * Initialize, which creates the helper on the main thread and starts setup. Next, ClearProductInfo
 * and AddProductInfo collect SKUs, and RequestProductInfo copies them into mSkuTable and queries
 * the inventory. After that come Payment and Consume. An inventory result sends one product
 * message per SKU found and one receipt per unconsumed purchase, and those purchases are kept in
 * mPurchaseMap so Consume can find them. m_State holds the outcome of the latest step for
 * GetState, while GetServiceState reports the helper's setup progress.
 */
package jp.co.quavilix.asdk.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.quavilix.asdk.billing.core.IabHelper;
import jp.co.quavilix.asdk.billing.core.IabResult;
import jp.co.quavilix.asdk.billing.core.Inventory;
import jp.co.quavilix.asdk.billing.core.Purchase;
import jp.co.quavilix.asdk.billing.core.SkuDetails;

import org.json.JSONObject;

public class BillingManager {
	
	/**
	 * Read when Initialize's posted task runs, so set it through SetBillingPublicKey before that
	 * task executes.
	 */
	public static String BILLING_PUBLIC_KEY = "";
	
	// Debug.Log制御
	private static boolean mEnableLog = true;
	private static String mLogTag = "XEEN";
	public static void EnableLog(boolean b)
	{
		mEnableLog = b;
	}
	public static void SetLogTag(String a_TAG)
	{
		mLogTag = a_TAG;
	}
	/**
	 * Logs at error level whatever the message's weight, with the class name as prefix, only while
	 * mEnableLog is true.
	 */
	private static void Log(String log)
	{
		if(mEnableLog) android.util.Log.e(mLogTag, "BillingManager : " + log);
	}
	
	
	// 購入ステータス
	static final int StateWait = 0;
	static final int StateOK = 1;
	static final int StateError = -1;
	static final int StateBuyOk = 2;
	static final int StateCancel = 3;
	
	// サービス開始実行状態
	static final int ServiceStateNotInit = 0;
	static final int ServiceStateOk = 1;
	static final int ServiceStateSetupError = -1;
	static final int ServiceStateStartError = -2;
	
	
	private static BillingManager m_Instance;
	
	private boolean mIsBillingCompleted;
	/**
	 * True from a Consume call until its listener fires, whether the consume succeeds or fails.
	 */
	private boolean mIsConsuming;
	
	
	/**
	 * Array form of the requested SKUs; inventory results are read back for exactly these ids, in
	 * this order.
	 */
	private String[] mSkuTable;		// 購入する商品
	private List<String> mRequestSkuList; // 購入する商品
	/**
	 * One entry per SKU in mSkuTable, holding null where the inventory had no details.
	 */
	private List<SkuDetails> m_SkuDetailList; // 購入する商品の詳細
	
	/**
	 * Keyed by SKU, so a second purchase of the same SKU replaces the first one.
	 */
	private Map<String, Purchase> mPurchaseMap;	/// 未消費のもの
	private IabHelper mHelper;
	
	
	/**
	 * Each step and listener overwrites this, so it reflects only the most recent operation.
	 */
	private int m_State = StateWait;				// 状態
	
	
	public static void SetBillingPublicKey(String a_PublicKey)
	{
		BILLING_PUBLIC_KEY = a_PublicKey;
	}

	/** コンストラクタ */
	private BillingManager() {
		Log("BillingManager.ctor");
		
		//--- プライベート変数初期化
		mIsBillingCompleted = true;
		
		m_SkuDetailList = new ArrayList<SkuDetails>();
		mPurchaseMap = new HashMap<String, Purchase>();
	}
	/**
	 * インスタンス作成
	 * 二重チェックはしない
	 */
	public static BillingManager CreateInstance() {
		Log("BillingManager.CreateInstance");
		// Each call builds a fresh manager with empty lists and no helper, and GetInstance returns
		// that one from then on.
		m_Instance = new BillingManager();
		return m_Instance;
	}
	public static void DeleteInstance() {
		Log("BillingManager.DeleteInstance");
		// Only disposes the helper; m_Instance still refers to the disposed manager afterwards.
		if (m_Instance != null) {
			m_Instance.dispose();
		}
	}
	/** インスタンス取得 */
	public static BillingManager GetInstance() {
		return m_Instance;
	}
	
	
	/**
	 * 初期化：GooglePlay課金サービスを開始
	 * この関数は、結果を待たずにすぐに抜ける
	 */
	public void Initialize()
	{
		Log("Initialize");
		// The helper is created on the main looper, so mHelper stays null until this task runs,
		// and any method that uses mHelper must come after it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
	        public void run() {
				Log("Initialize public key["+ BILLING_PUBLIC_KEY +"]");
				mHelper = new IabHelper(UnityPlayer.currentActivity, BILLING_PUBLIC_KEY);
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener(){
                	@Override
			        public void onIabSetupFinished(IabResult result) {
			            if (!result.isSuccess()) {
			            	Log("onIabSetupFinished : FAILED");
			            	// Unity receives state 4 (Failed) with errorcode 3 (ServiceStart). On
			            	// success only state 1 is sent, and m_State keeps its value.
			            	SendStateToUnity(UnityState.Failed, UnityErrorCode.ServiceStart);
			            	m_State = StateError;
			                return;
			            }

			            Log("onIabSetupFinished : SUCCESS");
			            SendStateToUnity(UnityState.Initialized, UnityErrorCode.None);
			        }
                });
	        }
		});
	}
	
	/**
	 * 商品情報のクリア
	 */
	public void ClearProductInfo()
	{
		Log("ClearProductInfo");
		if (mRequestSkuList != null) {
			mRequestSkuList.clear();
			mRequestSkuList = null;
		}
		// Leaves an empty list, so a following RequestProductInfo queries zero SKUs unless
		// AddProductInfo is called.
		mRequestSkuList = new ArrayList<String>();
	}
	/**
	 * 商品情報の追加
	 */
	public void AddProductInfo(String a_SkuId)
	{
		// Creates the list on first use, so SKUs can be added without ClearProductInfo; duplicates
		// are kept.
		if( mRequestSkuList == null ) mRequestSkuList = new ArrayList<String>();
		Log( "AddProductInfo : " + a_SkuId );
		mRequestSkuList.add(a_SkuId);
	}
	/**
	 * 商品情報の要求
	 */
	public void RequestProductInfo() {
		// Reads the list size before the posted null check, so the list must already exist through
		// ClearProductInfo or AddProductInfo.
		Log("RequestProductInfo skulen["+ mRequestSkuList.size() +"]");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
	        public void run() {
				// The table is built when the task runs, so SKUs added after this call but before
				// the task executes are still included.
				if (mRequestSkuList != null) {
					Log("RequestProductInfo : setup skuTable");
					final int skuLen = mRequestSkuList.size();
					mSkuTable = new String[skuLen];
					for (int i = 0; i < skuLen; ++i) {
						Log("  Sku[" + i + "] = " + mRequestSkuList.get(i));
						mSkuTable[i] = mRequestSkuList.get(i);
					}
				}
				queryInventoryAsync();
	        }
		});
	}
	// IAP_商品情報取得
	public void queryInventoryAsync() {
		// 状態遷移
		if( mHelper.IsSuccessBindService() ){
			Log("queryInventoryAsync : SUCCESS");
			// m_State stays StateWait until the inventory listener sets StateOK or StateError.
			m_State = StateWait;
			// Copies mSkuTable into a mutable list of the SKUs to query.
			List<String> moreSkus = new ArrayList<String>(Arrays.asList(mSkuTable));
			// 商品情報取得
            mHelper.queryInventoryAsync(true, moreSkus, mGotInventoryListener);
		}else{
			// With the service unbound, Unity gets state 4 with errorcode 6 (Other) and no query
			// is made.
			SendStateToUnity( UnityState.Failed, UnityErrorCode.Other );
			Log("queryInventoryAsync : FAILED");
			m_State = StateError;
		}
    }
	
	/** Unityへメッセージ送信 */
	private void SendMessageToUnity( String message ) {
		// Every message goes to the GameObject named Purchase, method Send, as one JSON string.
		UnityPlayer.UnitySendMessage( "Purchase", "Send", message );
	}
	/** Unityへステータス送信 */
	private void SendStateToUnity( UnityState state, UnityErrorCode errcode ){
		// Builds {"cmd":0,"state":{"state":s,"errorcode":e}}; for example, a cancel gives s=9 and
		// e=0. On a JSON error the stack trace is printed and nothing is sent.
		JSONObject orgJson = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("state", state.getValue());
			jsonObject.put("errorcode", errcode.getValue());
			orgJson.put( "cmd", UnityAppCommand.State.getValue() );
			orgJson.put( "state", jsonObject );
			SendMessageToUnity( orgJson.toString() );
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	// SKU詳細取得完了
    private void SetInventory(Inventory inventory) {
    	// Products are sent first, then receipts, then state 6 (GotProductList) to mark both
    	// batches as done.
    	Log("SetInventory");
    	// SKUデータをセット！
		SetupProductList(inventory);
		
		// 未消費情報のセット！
		SetupUnconsumeList(inventory);
		
		SendStateToUnity( UnityState.GotProductList, UnityErrorCode.None );
	}
    
    
    /** 未消費商品の設定 */
	private void SetupUnconsumeList(Inventory inventory) {
		Log("=== SetupUnconsumeList ===");
		// The map is rebuilt each time, and only SKUs in mSkuTable are checked, so a purchase of
		// an unrequested SKU is not picked up.
		mPurchaseMap.clear();
		// 未消費商品をsetに保存
		for (int i = 0; i < mSkuTable.length; ++i) {
			// 未消費商品
			Purchase purchase = inventory.getPurchase(mSkuTable[i]);
			if (purchase != null) {
				AddUnconsumeList( purchase );
			}
		}
		if( mPurchaseMap.isEmpty() ){ Log("未消費商品無し"); }
		
	}
	/** 未消費Mapに登録 */
	private void AddUnconsumeList( Purchase a_Purchase )
	{
		// この商品情報をUnityへ送信
		Log("未処理商品  sku[" + a_Purchase.getSku() +"] orderId[" + a_Purchase.getOrderId() + "]");
		
		// ★メッセージ送信で課金処理を開始するよう促す
		SendReceiptToUnity(a_Purchase);
		// Stored after its receipt is sent; from here on, Consume with this SKU can find it.
		mPurchaseMap.put(a_Purchase.getSku(), a_Purchase);
    }
	/** 未消費商品リストから削除 */
	private void RemoveUnconsumeList( Purchase a_Purchase )
	{
		Log("RemoveUnconsumeList : sku[" + a_Purchase.getSku() +"]");
		// Removes by the consumed purchase's SKU; an absent key leaves the map unchanged.
		mPurchaseMap.remove(a_Purchase.getSku());
    }
	/** 領収書情報の送信 */
	private void SendReceiptToUnity( Purchase a_Purchase )
	{
		JSONObject orgJson = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		try {
			// JSON形式で送信
			jsonObject.put("purchase", a_Purchase.getOriginalJson());
			jsonObject.put("signature", a_Purchase.getSignature());
			orgJson.put("receipt", jsonObject);
			orgJson.put("cmd", UnityAppCommand.Receipt.getValue());
			SendMessageToUnity(orgJson.toString());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** SKUデータのセット */
    private void SetupProductList(Inventory inventory) {
		Log("=== SetupProductList ===");

		m_SkuDetailList.clear();
		
		for (int i = 0; i < mSkuTable.length; i++) {
			SkuDetails skuDetail = inventory.getSkuDetails(mSkuTable[i]);
			if (skuDetail != null) {
				Log("SetupProductList : SkuDeital[" + mSkuTable[i] + "] title[" + skuDetail.getTitle() + "]");
				
				// 商品情報を送信
				JSONObject orgJson = new JSONObject();
				JSONObject jsonObject = new JSONObject();
				try {
					// Each SKU found is sent on its own as
					// {"cmd":2,"product":{id,title,desc,price,currency}}.
					jsonObject.put("id", skuDetail.getSku());
					jsonObject.put("title", skuDetail.getTitle());
					jsonObject.put("desc", skuDetail.getDescription());
					jsonObject.put("price", skuDetail.getPrice());
					jsonObject.put("currency", skuDetail.getCurrency());
					orgJson.put("product", jsonObject);
					orgJson.put("cmd", UnityAppCommand.Product.getValue());
					SendMessageToUnity(orgJson.toString());
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log("SetupProductList : SkuDeital[" + mSkuTable[i] + "] is null");
			}
			
			// Added even when null, which keeps the list index-aligned with mSkuTable.
			m_SkuDetailList.add(skuDetail);
		}
    }
	
	
	private Activity m_PaymentParentActivity = null;
	
	// 購入開始
	public void Payment(String skuid, String param1){
		Log("Payment skuId["+ skuid +"] exdata["+ param1 +"]");
		m_State = StateWait;
		
		// Kept so dispose can close the purchase screen with the same request code 1999 that
		// launchPurchaseFlow uses.
		m_PaymentParentActivity = UnityPlayer.currentActivity;
		// The result arrives only when the host activity forwards it to onActivityResult, which
		// lets mPurchaseFinishedListener run; param1 is passed as the last argument.
		mHelper.launchPurchaseFlow(m_PaymentParentActivity, skuid, 1999, mPurchaseFinishedListener, param1);
	}
	
	// 消費
	public boolean Consume(String a_SkuId){
		// 未消費商品から消費商品を取得する
		// 未消費商品にあった場合のみ消費を実行
		Purchase targetPurchase = null;
		// Only purchases known from the inventory or from a successful Payment can be consumed;
		// any other SKU returns false with no state change.
		if( !mPurchaseMap.containsKey(a_SkuId) ){
			Log("Consume : skuId["+ a_SkuId +"] is not exist");
			return false;
		} 

		// Set before the async call so IsConsuming reports true while the consume is pending.
		mIsConsuming=true;
		targetPurchase = mPurchaseMap.get(a_SkuId);
		mHelper.consumeAsync( targetPurchase, mConsumeFinishedListener );
		return true;
	}
	public boolean IsConsuming(){
		return mIsConsuming;
	}
	
	// onActivityResult
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false before Initialize's task has created the helper; otherwise the helper's
		// result tells whether it handled this request.
		if (mHelper != null)
			return mHelper.handleActivityResult(requestCode, resultCode, data);
		else
			return false;
	}
	
	
	/** デストラクタ相当 */
	public void dispose() {
		// ヘルパー
		if (mHelper != null) {
			if (m_PaymentParentActivity != null) {
				// The purchase screen is closed only while an async operation is in progress, and
				// then the helper is released.
				if (mHelper.IsAsyncInProgress() == true) {
					m_PaymentParentActivity.finishActivity(1999);
				}
			}
			mHelper.dispose();
		}
	}
	
	
	public int GetState()
	{
		return m_State;
	}
	
	public boolean IsBillingCompleted()
	{
		return mIsBillingCompleted;
	}
	
	/**
	 * Checked in order: no helper gives 0, an unbound service gives -2, unfinished setup gives -1,
	 * and anything else gives 1. For example, a bound service still in setup gives -1.
	 */
	public int GetServiceState()
	{
		int retState;
		if (mHelper == null) {
			retState = ServiceStateNotInit;
		} else if (mHelper.IsSuccessBindService() == false) {
			retState = ServiceStateStartError;
		} else if (mHelper.IsSetupDone() == false) {
			retState = ServiceStateSetupError;
		} else {
			retState = ServiceStateOk;
		}
		
		Log("GetServiceState[" + retState + "]");
		
		return retState;
	}
	
	/**
	 * 商品情報取得完了イベント
	 */
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
		                                     Inventory inventory) {
			// Failure sends state 4 with errorcode 6 and sets StateError; success processes the
			// whole inventory first and only then sets StateOK.
			if (result.isFailure()) {
				// handle error here
				Log("onQueryInventoryFinished : FAILED [" + result.getMessage() + "]");
	        	SendStateToUnity(UnityState.Failed, UnityErrorCode.Other);
            	m_State = StateError;
			} else {
				Log("onQueryInventoryFinished : SUCCESS");
				SetInventory(inventory);
				m_State = StateOK;
			}
		}
	};
	
	/**
	 * 課金完了リスナー
	 */
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			Log("onIabPurchaseFinished : response["+result.getResponse()+"]") ;
			// Code 0 stores the purchase and sends its receipt, with no separate state message;
			// -1005 sends state 9 (Canceled); any other code sends state 4 with errorcode 6.
			switch( result.getResponse() ){
			case 0:
				Log("onIabPurchaseFinished : SUCCESS");
				// 未消費リスト追加！
				AddUnconsumeList (info);
				m_State = StateBuyOk;
				break;

			// ユーザーによるキャンセル
			case -1005:
				Log("onIabPurchaseFinished : CANCELED");
				SendStateToUnity( UnityState.Canceled, UnityErrorCode.None );
				m_State = StateCancel;
				break;
			default:
				Log("onIabPurchaseFinished : FAILURE");
				SendStateToUnity( UnityState.Failed, UnityErrorCode.Other );
            	m_State = StateError;
				break;
			}
		}
	};
	
	
	/**
	 * 消費完了リスナー
	 */
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// Cleared before the result is checked, so a failed consume also ends the consuming
			// phase. On failure the purchase stays in mPurchaseMap and Consume can retry it.
			mIsConsuming = false;
			if( result.isSuccess() ){
				Log("onConsumeFinished : SUCCESS") ;
				// 未消費リスト削除！
				RemoveUnconsumeList (purchase);
				m_State=StateOK;
			}else{
				Log("onConsumeFinished : FAILURE") ;
				SendStateToUnity( UnityState.Failed, UnityErrorCode.Other );
            	m_State = StateError;
			}
		}
	};
	
	//===============================================================================
	// テスト用関数
	//===============================================================================
	public void Test1(String a)
	{
		// 引数が1つ
		Log("Test1 : " + a);
	}
	
	public void Test2(Object[] a)
	{
		// 引数が配列
		Log("Test2 object[] : " + (String)a[0]);
	}
	
	public void Test2(String[] a)
	{
		// 引数が配列
		Log("Test2 string[] : " + a[0]);
	}
	
	public void Test3(Object a1, Object[] a2)
	{
		// 引数が2つ
		Log("Test3 Object : a1=" + (String)a1 + " a2.len=" + a2.length);
	}
	
	public void Test3(String a1, String[] a2)
	{
		// 引数が2つ
		Log("Test3 String : a1=" + a1 + " a2.len=" + a2.length);
	}
	
	/** Unityへのアプリケーション通知コマンド */
    enum UnityAppCommand {
    	/**
    	 * The value is written to the cmd field; this class sends only State, Receipt and Product.
    	 */
    	Invalid(-1),
    	State(0),
    	Receipt(1),
    	Product(2),
    	Error(3),
    	;

    	private int mValue;
    	private UnityAppCommand(int value){
    		mValue = value;
    	}
    	public int getValue(){
    		return mValue;
    	}
    };
	
	/** Unityへ通知する結果ステータス */
    enum UnityState {
    	/**
    	 * The value is the state field Unity sees; this class sends Initialized, Failed,
    	 * GotProductList and Canceled.
    	 */
    	None(0),				// 何もなし(未初期化)
    	Initialized(1),			// 初期化完了 
    	Purchasing(2),			// 課金中
    	Purchased(3),			// 課金完了
    	Failed(4),				// 失敗
    	GettingProductList(5),	// 商品一覧取得中 
    	GotProductList(6),		// 商品一覧取得完了
    	Consuming(7),			// 消費中
    	Consumed(8),			// 消費完了
    	Canceled(9),			// IAPキャンセル
    	;

        private int mValue;
        private UnityState(int value){
        	mValue = value;
        }
        public int getValue(){
        	return mValue;
        }
    };
    
	
    /** Unityへ通知したエラーコード */
    enum UnityErrorCode {
    	// エラー無し
    	None(0),
    	// 未初期化
        Uninitialize(1),
        // 無効端末
        Disable(2),
        ServiceStart(3),	// サービス開始エラー
        ReceivedReceipt(4),	// レセプト受信エラー
        // 無効商品
        IllegalProduct(5),
        /**
         * Other covers query, purchase and consume failures and an unbound service, ServiceStart
         * is used only on setup failure, and None goes with non-error states.
         */
        Other(6),
        ;

        private int mValue;
        private UnityErrorCode(int value){
        	mValue = value;
        }
        public int getValue(){
        	return mValue;
        }
    };
}
