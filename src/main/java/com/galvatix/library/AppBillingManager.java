/*
 * Connects a Unity game to Google Play in-app billing through a purchase library, and sends
 * results back to a named Unity GameObject as JSON strings through UnitySendMessage. Unity must
 * call init, setBillingHandler and unitySetupBilling, in that order, before any purchase call.
 * setup registers this singleton as the listener for billing and verification callbacks, and the
 * setup callbacks set the flag that purchaseInApp, queryPurchase and restorePurchase check.
 * Consumable purchases are consumed and recorded as "orderId|sku" in a preference set until the
 * game calls notifySkuFinished, and they are reported only after consumption succeeds. Other
 * purchases are reported and verified at once.
 */
package com.galvatix.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.unity3d.player.UnityPlayer;
import com.yifants.sdk.purchase.GoogleBillingUtil;
import com.yifants.sdk.purchase.GoogleDetails;
import com.yifants.sdk.purchase.GooglePurchase;
import com.yifants.sdk.purchase.VerifyPurchaseUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppBillingManager implements 
		GoogleBillingUtil.OnStartSetupFinishedListener,
		GoogleBillingUtil.OnQueryFinishedListener, 
		GoogleBillingUtil.OnPurchaseFinishedListener, 
		GoogleBillingUtil.OnConsumeFinishedListener, 
		GoogleBillingUtil.OnQueryUnConsumeOrderListener, 
		VerifyPurchaseUtil.OnVerifyPurchaseListener,
		GoogleBillingUtil.OnQueryHistoryQurchaseListener,
		GoogleBillingUtil.OnQueryPurchasesAsyncListener
{	
	/**
	 * Type codes that Unity sends in each SKU's "type" field. Only _UNMANAGED is tested, and those
	 * purchases are consumed; every other value is treated as non-consumable and reported
	 * immediately.
	 */
	private final static int _MANAGED = 0;
	private final static int _UNMANAGED = 1;
	private final static int _SUBS = 2;
	
	/**
	 * Preference key for the set of "orderId|sku" strings of consumed purchases that the game has
	 * not yet acknowledged through notifySkuFinished.
	 */
	private final static String _KEYIAP = "KEY_UNFINISHED_IAP";
	/**
	 * Unity-side method names passed to UnitySendMessage, so they must match methods on the
	 * handler object.
	 */
	private static String _IapQueryResult = "_OnIapQueryResult";	
	private static String _IapPurchaseSuccess = "_OnIapPurchaseSuccess";
	private static String _IapPurchaseFailed = "_OnIapPurchaseFail";
	private static String _IapVerifySuccess = "_OnVerifySuccess";	
	private static String _IapVerifyFailed = "_OnVerifyFailed";

	
	private static AppBillingManager _Instance = null;
	
	/**
	 * Creates the instance lazily; the second null check inside the lock stops two threads that
	 * both saw null from each creating an instance.
	 */
	public static AppBillingManager Instance()
	{
		if (_Instance == null ) {
			synchronized (AppBillingManager.class) {
				if (_Instance == null ) {
					_Instance = new AppBillingManager();
				}
			}
		}
		
		return _Instance;


	}
	
	private String _U3DObjectName;
	private Activity _activity;
	/**
	 * Pairs a product id with the type code Unity supplied for it, so callbacks can decide whether
	 * to consume the purchase.
	 */
	class GalvaTixSku {
		public GalvaTixSku(String sku,int type) {
			mSku = sku;
			mType = type;
		}
		public String mSku;
		public int mType;
	}
	/**
	 * Filled by unitySetupBilling. Repeated calls append entries, and getCDGameSku returns the
	 * first match.
	 */
	private List<GalvaTixSku> _skusList = new ArrayList<GalvaTixSku>();
	
	private JSONArray _skuDetails = null;
	private GoogleBillingUtil _googleBillingUtil = null;
	private SharedPreferences _prferences;
	private VerifyPurchaseUtil _verifyPurchaseUtil = null;
	/**
	 * Holds a consumable purchase and its response code until onConsumeSuccess submits it for
	 * verification.
	 */
	class VerifyOrder {
		public int responseCode;
		public Purchase purchase;
	}
	
	private List<VerifyOrder> _orders = new ArrayList<VerifyOrder>();
	
	/**
	 * Purchases whose consumption is pending; onConsumeSuccess reports them to Unity and then
	 * empties the list.
	 */
	private List<Purchase> _restorePurchasedGoods = new ArrayList<Purchase>();

	/**
	 * True while a restore is in progress. It makes onConsumeSuccess send freeRestore "yes" and
	 * makes notifySkuFinished pass status 2 instead of 1.
	 */
	private boolean _needRestroeGoods = false;
	private boolean _IsBillingSetuped;
	/**
	 * Set when purchaseInApp calls a() on a client that is not ready, so repeated purchase taps do
	 * not call it again. Query results clear it.
	 */
	private boolean _connection = false;

	
	public void init(Activity activity) {
		_activity = activity;
	}
	
	
	public void setBillingHandler(String objName) {
		_U3DObjectName = objName;

	}
	
	/**
	 * Expects a JSON array such as [{"sku":"gems_100","type":1}]. Any bad element aborts before
	 * setup, but SKUs read before that element stay in _skusList.
	 */
	public void unitySetupBilling(String skus) {
		
		try {
			JSONArray jsonArray = new JSONArray(skus);
			

		    // 创建一个集合
			List<String> skuList = new ArrayList<>();
			for (int i=0; i< jsonArray.length(); i++) {
				  JSONObject jsonObject = jsonArray.getJSONObject(i);

		            // 读取Unity传递下来的SKU id
		            String sku = jsonObject.getString("sku");
		            int type = jsonObject.getInt("type");
		            skuList.add(sku);
		            _skusList.add(new GalvaTixSku(sku, type));

			}
			
			 String[] skuArray = new String[skuList.size()];
			 skuList.toArray(skuArray);
			setup(skuArray);
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * There are three outcomes. A ready, set-up client starts the purchase flow. A ready client
	 * that is not set up reports failure -1. A client that is not ready reports "404" at once and
	 * calls a() only if no earlier call is pending.
	 */
	public void purchaseInApp(String sku){
		
		if (_googleBillingUtil.isReady()) {
			if (_IsBillingSetuped){
				// Clears any restore flag left from before, so this purchase's results are not
				// marked as a free restore.
				_needRestroeGoods = false;
				_googleBillingUtil.purchaseInApp(_activity,sku);
			}else {
				handlePurchaseFail(-1);
			}
		}else {
			if (!_connection) {
				_connection = true;
				_googleBillingUtil.a();
			}
			callUnity3D(_IapPurchaseFailed, "404");
		}
	}
	
	/**
	 * Without setup, Unity gets an empty query result and the connection guard is reset, so the
	 * next purchase attempt can call a() again.
	 */
	public void queryPurchase() {
		if (_IsBillingSetuped) {
			_googleBillingUtil.queryInventoryInApp();
		}else {
			callUnity3D(_IapQueryResult, "");
			_connection = false;
		}

	}
	
	/**
	 * The pending set holds "orderId|sku" strings, so the caller must pass that combined form. For
	 * example, with {"GPA.1|gems"} stored, passing "GPA.1|gems" removes the entry, commits it and
	 * returns true without calling updateStatus. Any other string falls through to updateStatus
	 * and returns false.
	 */
	public boolean notifySkuFinished(String sku) {
		if (_prferences == null) {
			return false;
		}
		
		Set<String> allUnfinishedIAP = _prferences.getStringSet(_KEYIAP, new HashSet<String>());
		// Copies the set because the set returned by getStringSet must not be modified in place.
		Set<String> newSet = new HashSet<>(allUnfinishedIAP);
		if (newSet.size() > 0) {
			if (newSet.contains(sku)){
				newSet.remove(sku);
				SharedPreferences.Editor editor = _prferences.edit();
				editor.putStringSet(_KEYIAP, newSet);
				editor.commit(); // 提交修改
				return true;
			}
		}
		if (_needRestroeGoods) {
			_googleBillingUtil.updateStatus(sku, 2);
			_needRestroeGoods = false;
		}else {
			_googleBillingUtil.updateStatus(sku, 1);
		}
		return false;
	}
	
	/**
	 * A restore queries owned purchases. onQueryPurchasesAsyncCallback then consumes or reports
	 * them, and the restore flag marks those reports as free restores.
	 */
	public void restorePurchase() {
		if (_IsBillingSetuped) {
			_needRestroeGoods = true;
			handleUnComsumePurchase();
		}else {
			_needRestroeGoods = false;
			handlePurchaseFail(-1);
		}
	}
	
	private void setup(String[] skuArray) {
		// The preferences come from the activity, so the pending-order set is scoped to that
		// activity class.
		_prferences = _activity.getPreferences(Context.MODE_PRIVATE);

		_verifyPurchaseUtil = VerifyPurchaseUtil.getInstance()
				.setMaxVerifyTime(600)
				.setOnVerifyPurchaseListener(this)
				.build(_activity);

		//初始化Google内购服务
		_googleBillingUtil = GoogleBillingUtil.getInstance()
				//设置是否自动消耗
				.setAutoConsumeAsync(false)
				//设置需要接入的SKU。客户端发起内购时，所发起的SKU必须在此设置的商品ID列表中
				.setInAppSKUS(skuArray)
				.setOnStartSetupFinishedListener(this)
				.setOnQueryFinishedListener(this)
				.setOnQueryUnConsumeOrderListener(this)
				.setOnPurchaseFinishedListener(this)
				.setOnConsumeFinishedListener(this)
				.setOnQueryHistoryQurchaseListener(this)
				.setOnQueryPurchasesAsyncListener(this)
				.build(_activity);
		_googleBillingUtil.setDebugAble(isDebug());

	}

	private boolean isDebug() {
		return (_activity.getApplicationInfo().flags &
				ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
	
	private boolean checkSkuPurchased(String sku) {
		if (_prferences == null) {
			return false;
		}
		
		Set<String> allUnfinishedIAP = _prferences.getStringSet(_KEYIAP, new HashSet<String>());
		if (allUnfinishedIAP.size() > 0 ){
			for (String str: allUnfinishedIAP){
				if (str.equals(sku)) {
					callUnity3D(_IapPurchaseSuccess,sku,"yes");
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Clears the restore flag, then joins all pending entries with commas. For example,
	 * {"A|x","B|y"} gives "A|x,B|y" (in set order, which is not fixed) and is sent as a success
	 * with freeRestore "yes". An empty set sends failure "0".
	 */
	private boolean checkAllUnfinishedIAP() {
		_needRestroeGoods = false;
		if (_prferences == null) {
			return false;
		}
		Set<String> allUnfinishedIAP = _prferences.getStringSet(_KEYIAP, new HashSet<String>());
		if (allUnfinishedIAP.size() > 0 ){
			StringBuilder orders = new StringBuilder();
			for (String order: allUnfinishedIAP){
				orders.append(order).append(",");
			}
			String info  = null;
			if (orders.length() > 0) {
				info = orders.substring(0, orders.length() -1);
			}
			if (info != null && info.length() > 0) {
				callUnity3D(_IapPurchaseSuccess,info,"yes");
			}
			return true;
		}else {
			callUnity3D(_IapPurchaseFailed, "0");
		}
		 return false;
	}
	
	/**
	 * Code 7 is handled as a restore. Every other code, including -1, 100 and 101 set elsewhere in
	 * this class, is passed to Unity as a failure.
	 */
	private void handlePurchaseFail(int responseCode) {
		// 7: 商品已拥有，转为恢复购买
		if (responseCode != 7 ) {
            callUnity3D(_IapPurchaseFailed, responseCode+"");
		}else {
			_needRestroeGoods = true;
			handleUnComsumePurchase();
		}
	}
	
	private void handleUnComsumePurchase() {
		  // Cleared first so the list holds only the purchases found by this query.
		  _restorePurchasedGoods.clear();
		_googleBillingUtil.queryPurchasesInApp();
	}
	
	/**
	 * Linear search by product id. It returns null for a SKU that Unity never registered, and
	 * callers skip such SKUs.
	 */
	private GalvaTixSku getCDGameSku(String sku) {

		for (GalvaTixSku galvaTixSku : _skusList) {
			if (galvaTixSku.mSku.equals(sku)) {
				return galvaTixSku;
			}
		}
		return null;
	}


	private void callUnity3D(String method,String msg) {
		callUnity3D(method,msg,"");
	}
	
	private void callUnity3D(String method) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("type", "void");
			UnityPlayer.UnitySendMessage(_U3DObjectName, method, obj.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}


	}
	
	private void callUnity3D(String method, JSONObject obj)
	{
		
		try {
			JSONObject message = new JSONObject();
			message.put("type", "json");
			message.put("data", obj);
			UnityPlayer.UnitySendMessage(_U3DObjectName, method, message.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends {"type":"message","msg":[...]}, with the array nested as JSON.
	 */
	private void callUnity3D(String method, JSONArray array)
	{
		try {
			JSONObject message = new JSONObject();
			message.put("type", "message");
			message.put("msg", array);
			UnityPlayer.UnitySendMessage(_U3DObjectName, method, message.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * The general message form is {"type":"message","msg":msg,"freeRestore":flag}. The
	 * two-argument overload passes an empty flag.
	 */
	private void callUnity3D(String method, String msg,String isfreeRestore)
	{
		
		try {
			JSONObject message = new JSONObject();
			message.put("type", "message");
			message.put("msg", msg);
			message.put("freeRestore",isfreeRestore);
			UnityPlayer.UnitySendMessage(_U3DObjectName, method, message.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onRepeatConsume(String message) {
		
	}

	@Override
	public void onConsumeSuccess(String message) {
		// Queued consumable orders are verified only after a consumption succeeds, and the queue
		// is emptied whatever the message is.
		for (VerifyOrder order : _orders) {
			_verifyPurchaseUtil.verifyPurchase(
					order.responseCode, order.purchase);
		}
		_orders.clear();
		
		// A null message leaves the restore list in place, unreported. Otherwise each purchase/SKU
		// pair becomes "orderId|sku", so order GPA.1 with SKU gems yields "GPA.1|gems", and pairs
		// are joined with commas.
		if (message != null && !_restorePurchasedGoods.isEmpty()) {
			//等待消耗完成后，才返回给游戏服务器
			String freeRestore = _needRestroeGoods ? "yes":"";
			StringBuilder orders = new StringBuilder();
		for (Purchase purchase : _restorePurchasedGoods) {
			for (String sku : purchase.getSkus()) {
				orders.append(purchase.getOrderId()+"|"+sku).append(",");
			} 
		}
		if (orders.length() > 0){
			String orderStr = orders.substring(0, orders.length() -1);
			callUnity3D(_IapPurchaseSuccess, orderStr,freeRestore);
		}
		_restorePurchasedGoods.clear();
		}

	}

	@Override
	public void onConsumeFail(int responseCode, String message) {
		
        callUnity3D(_IapPurchaseFailed, responseCode+"");
	}

	/**
	 * Handles each SKU of the purchase on its own and ignores SKUs that were never registered.
	 */
	@Override
	public void onPurchaseCompleted(int responseCode, Purchase purchase) {
		List<String> skus =  purchase.getSkus();
		for(String sku : skus) {
			GalvaTixSku galvaTixSku = getCDGameSku(sku);
			if (galvaTixSku != null) {
				if (galvaTixSku.mType == _UNMANAGED) {
					VerifyOrder order = new VerifyOrder();
					order.responseCode = responseCode;
					order.purchase = purchase;
					_orders.add(order);

					// The list is reset to hold only this purchase, so onConsumeSuccess reports it
					// alone.
					_restorePurchasedGoods.clear();

					_googleBillingUtil.consumeAsync(purchase.getPurchaseToken());

					_restorePurchasedGoods.add(purchase);

					// Records the purchase as pending until the game calls notifySkuFinished. This
					// write is skipped if setup never ran.
					if (_prferences != null){
						Set<String> allUnfinishedIAP = _prferences.getStringSet(_KEYIAP, new HashSet<String>());
						Set<String> newSet = new HashSet<>(allUnfinishedIAP);
						newSet.add(purchase.getOrderId()+"|"+sku);
						SharedPreferences.Editor editor = _prferences.edit();
						editor.putStringSet(_KEYIAP, newSet);
						editor.commit(); // 提交修改
					}
				} else {
					// A non-consumable SKU is reported right away and verified without waiting for
					// any consumption.
					callUnity3D(_IapPurchaseSuccess, purchase.getOrderId()+"|"+sku);
					_verifyPurchaseUtil.verifyPurchase(
							responseCode, purchase);
				}
			}

			
			}
			
		

		
	}

	@Override
	public void onPurchaseCanceled() {
		
		// Cancel and error use the codes 100 and 101. Neither is 7, so both reach Unity as
		// failures.
		handlePurchaseFail(100);
	}

	@Override
	public void onPurchasePending(int responseCode, Purchase purchase) {
		
	}

	@Override
	public void onPurchaseFailed(int responseCode) {
		
		handlePurchaseFail(responseCode);

	}

	@Override
	public void onPurchaseError(String message) {
		handlePurchaseFail(101);
	}

	@Override
	public void onQuerySuccess(String message, List<GoogleDetails> skuDetailsList) {
		Log.i("IAP", "MSG " + message);
		// An empty result sends nothing to Unity and leaves the connection guard set.
		if (skuDetailsList == null || skuDetailsList.size() == 0) {
			return;
		}
		JSONArray array = new JSONArray();
		for (GoogleDetails details : skuDetailsList)
		{
			JSONObject skuDetail = new JSONObject();
			try {
				skuDetail.put("productId", details.getProductId());
				skuDetail.put("price", details.getFormattedPrice());
				skuDetail.put("price_currency_code",details.getPriceCurrencyCode());
				// The price in micros is formatted with Locale.US so the digits stay ASCII
				// whatever the device locale.
				skuDetail.put("price_amount_micros",String.format(Locale.US, "%d",details.getPriceAmountMicros()));
			}catch (Exception e) {
				// A failure on any one product drops the whole result without notifying Unity.
				return;
			}
			
			array.put(skuDetail);
		}

		_skuDetails = array;
		callUnity3D(_IapQueryResult, array);
		_connection = false;
		
	}

	@Override
	public void onQueryFail(int responseCode, String message, List<GoogleDetails> skuDetailsList) {
		callUnity3D(_IapQueryResult, "");
		_connection = false;
	}

	@Override
	public void onQueryError() {
		callUnity3D(_IapQueryResult, "");
		_connection = false;
	}

	@Override
	public void onQueryUnConsumeFail(int responseCode, String message) {
		
		callUnity3D(_IapPurchaseFailed, responseCode+"");
	}

	/**
	 * Only this callback sets the flag that purchaseInApp, queryPurchase and restorePurchase
	 * require.
	 */
	@Override
	public void onSetupSuccess() {
		_IsBillingSetuped = true;
	}

	@Override
	public void onSetupFail(int responseCode) {
		_IsBillingSetuped = false;
	}

	@Override
	public void onSetupError() {
		_IsBillingSetuped = false;
	}

	@Override
	public void onVerifyFinish(GooglePurchase purchase) {
		// State 0 reports success and states 1 or 2 report failure, both as
		// "orderId|productId|purchaseType". Any other state sends nothing.
		if (purchase.getPurchaseState() == 0) {
            // 验证成功，通知游戏
        	String info = purchase.getOrderId()+ "|" + purchase.getProductId() +"|"+purchase.getPurchaseType();
            callUnity3D(_IapVerifySuccess,info);
        } else if (purchase.getPurchaseState() == 1 
        		|| purchase.getPurchaseState() == 2) {
            // 验证失败，通知游戏
			String info = purchase.getOrderId()+ "|" + purchase.getProductId() +"|"+purchase.getPurchaseType();
			callUnity3D(_IapVerifyFailed,info);
        }

	}

	@Override
	public void onVerifyError(int responseCode, GooglePurchase purchase) {
		
		// "-1" takes the place of the purchase type, so Unity can tell an error apart from a
		// normal verification failure.
		String info = purchase.getOrderId()+ "|" + purchase.getProductId() +"|-1";
        callUnity3D(_IapVerifyFailed,info);
	}

	@Override
	public void onPurchaseHistoryResponse(String message, int responseCode, List<Purchase> purchaseList) {
	}

	/**
	 * Answers the owned-purchase query started by a restore or by an "already owned" failure. With
	 * no owned purchases, it reports the stored pending orders instead.
	 */
	@Override
	public void onQueryPurchasesAsyncCallback(String message, List<Purchase> purchaseList) {
		if (purchaseList == null || purchaseList.isEmpty()) {
			checkAllUnfinishedIAP();
		}else {
			for (Purchase purchase : purchaseList) {
				for (String sku : purchase.getSkus()) {
					GalvaTixSku galvaTixSku = getCDGameSku(sku);
					if (galvaTixSku != null) {
						// Consumables are reported later by onConsumeSuccess; other SKUs are
						// reported at once as free restores.
						if (galvaTixSku.mType == _UNMANAGED) {
							_restorePurchasedGoods.add(purchase);
							_googleBillingUtil.consumeAsync(purchase.getPurchaseToken());
						}else {
							callUnity3D(_IapPurchaseSuccess, purchase.getOrderId()+"|"+sku,"yes");
						}
					}
				}
			}
		}
	}

	
	/**
	 * Consumes unconsumed consumable orders without recording them in the pending set or queuing
	 * them for verification.
	 */
	@Override
	public void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> unConsumeOrders) {
		if (unConsumeOrders != null && !unConsumeOrders.isEmpty())
		{
			for (GooglePurchase googlePurchase : unConsumeOrders) {
			 GalvaTixSku galvaTixSku = getCDGameSku(googlePurchase.getProductId());
			 if (galvaTixSku != null) {
					if (galvaTixSku.mType == _UNMANAGED) {
						_googleBillingUtil.consumeAsync(googlePurchase.getPurchaseToken());
					}
				}
			
			}
		}
		
	}
	
}
