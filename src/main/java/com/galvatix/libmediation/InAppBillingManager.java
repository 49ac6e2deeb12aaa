/*
 * Connects a billing helper library to a Unity game. Unity calls unitySetupBilling with a JSON
 * list of SKUs and types, which fills the SKU table and registers this singleton for the setup,
 * query, purchase, consume, history and verification callbacks. Purchase, query and restore
 * requests check the flag set by the setup callbacks, and results go back to Unity as named
 * messages such as HandleIABPositive, HandleIABNegative and HandleIABQueryResult. UNMANAGED
 * purchases are consumed asynchronously. Their SKUs stay in a SharedPreferences string set until
 * Unity confirms delivery through notifySkuFinished. A restore queries owned purchases, consumes
 * the consumables and reports them to Unity once a consume succeeds.
 */
package com.galvatix.libmediation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.yifants.sdk.purchase.GoogleDetails;
import com.garlavel.libmediation.bridge.Android2Unity;
import com.yifants.sdk.purchase.GoogleBillingUtil;
import com.yifants.sdk.purchase.GooglePurchase;
import com.yifants.sdk.purchase.VerifyPurchaseUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only one instance exists because the constructor is private and instance() creates it lazily.
 * The activity, preferences and SKU table stay empty until unitySetupBilling runs.
 */
public class InAppBillingManager implements GoogleBillingUtil.OnStartSetupFinishedListener, GoogleBillingUtil.OnQueryFinishedListener, GoogleBillingUtil.OnPurchaseFinishedListener, GoogleBillingUtil.OnConsumeFinishedListener, GoogleBillingUtil.OnQueryUnConsumeOrderListener, VerifyPurchaseUtil.OnVerifyPurchaseListener, GoogleBillingUtil.OnQueryHistoryQurchaseListener, GoogleBillingUtil.OnQueryPurchasesAsyncListener {

    private GoogleBillingUtil googleBillingUtil = null;

    private static InAppBillingManager mSigleInstance = null;

    private Activity mActivity;



    /**
     * Pairs a SKU id with its type code, MANAGED, UNMANAGED or SUBS, as sent in Unity's JSON. The
     * type decides whether a purchase is consumed.
     */
    class GarlaVelSku {
        public String mSku;
        public int mType;
        public GarlaVelSku(String sku, int type) {
            mSku = sku;
            mType = type;
        }
    }

    /**
     * Filled only by unitySetupBilling and searched linearly by getGarlaVelSku. Purchase and
     * restore handlers ignore SKUs that are not in it.
     */
    private List<GarlaVelSku> iFSkusList = new ArrayList<>();
    private VerifyPurchaseUtil verifyPurchaseUtil = null;
    /**
     * True while a restore is running. onConsumeSuccess sends it to Unity as the "yes" flag, and
     * notifySkuFinished uses it to choose status 2 rather than 1.
     */
    private boolean _needRestroeGoods = false;
    /**
     * Last successful query result, resent to Unity when unitySetupBilling is called a second
     * time.
     */
    private JSONArray _skuDetails = null;
    /**
     * Set only by the setup callbacks. Until onSetupSuccess runs, requests answer Unity with code
     * -1 or an empty query result.
     */
    private boolean mIsBillingSetuped;
    private SharedPreferences _prferences;

    /**
     * Preferences key for the set of SKUs that were bought and consumed but not yet confirmed by
     * Unity through notifySkuFinished.
     */
    private static final String KEY_IAP =  "KEY_UNFINISHED_IAP";
    /**
     * Purchases waiting for their consume to finish. onConsumeSuccess reports them to Unity and
     * then clears the list.
     */
    private List<Purchase> _restorePurchasedGoods = new ArrayList<>();
    public static final int MANAGED = 0;
    //一次性的物品
    public static final int UNMANAGED = 1;
    //订阅的物品
    public static final int SUBS = 2;


    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static InAppBillingManager instance()  {
        if (mSigleInstance == null) {
            synchronized (InAppBillingManager.class) {
                if (mSigleInstance == null) {
                    mSigleInstance = new InAppBillingManager();
                }
            }
        }
        return mSigleInstance;
    }

    private InAppBillingManager() {


    }


    /**
     * Called from unitySetupBilling with the SKU ids. Auto-consume is off, so this class decides
     * which purchases are consumed. The verifier is built with a maximum verify time of 600. Debug
     * logging follows SDKLauncher.isApkInDebug, which reads SDKLauncher's own stored activity.
     */
    public void setup(Activity activity, String[] inAppSkus) {
        mActivity = activity;
        _prferences = activity.getPreferences(Context.MODE_PRIVATE);
        verifyPurchaseUtil = VerifyPurchaseUtil.getInstance()
                .setMaxVerifyTime(600)
                .setOnVerifyPurchaseListener(this)
                .build(mActivity);

        // 初始化付费
        googleBillingUtil = GoogleBillingUtil.getInstance()
                .setAutoConsumeAsync(false)
                .setInAppSKUS(inAppSkus)
                .setOnStartSetupFinishedListener(this)
                .setOnQueryFinishedListener(this)
                .setOnQueryUnConsumeOrderListener(this)
                .setOnPurchaseFinishedListener(this)
                .setOnConsumeFinishedListener(this)
                .setOnQueryHistoryQurchaseListener(this)
                .setOnQueryPurchasesAsyncListener(this)
                .build(mActivity);

        googleBillingUtil.setDebugAble(SDKLauncher.isApkInDebug());
    }


    @Override
    public void onConsumeFail(int code, String msg){
        // The numeric failure code reaches Unity as a string.
        Android2Unity.instance().callUnity3D("HandleIABNegative", "" + code);
        Log.i("IAP","garlaVelLog : onConsumeFail !!! + msg : " + msg + "code: " + code);
    }

    // 消费成功后，把待恢复的商品通知给Unity
    @Override
    public void onConsumeSuccess(String purchaseToken) {
        // The token is not matched against the list, so one successful consume reports every
        // purchase still in the list.
        if (purchaseToken != null && ! _restorePurchasedGoods.isEmpty()) {
            // "yes" during a restore, an empty string otherwise.
            String restoreFlag = _needRestroeGoods? "yes":"";
            StringBuilder skus = new StringBuilder();
            for (Purchase p : _restorePurchasedGoods) {
                for (String sku : p.getSkus()) {
                    skus.append(sku);
                    skus.append(",");
                }

            }


            // The trailing comma is cut off, so SKUs a and b become "a,b". Purchases with no SKUs
            // leave the builder empty, nothing is sent, and the list is still cleared.
            if (skus.length() > 0) {
                String skuStr = skus.substring 	(0, skus.length() - 1);
                Android2Unity.instance().callUnity3D("HandleIABPositive", skuStr, restoreFlag);
            }
            _restorePurchasedGoods.clear();
        }
    }


    @Override
    public void onPurchaseCompleted(int code, Purchase purchase) {
        // Each SKU of the purchase is handled in turn. Consumables are consumed and saved until
        // Unity confirms delivery. Other known types are reported to Unity at once. Every SKU,
        // known or not, triggers verification of the whole purchase.
        for (String sku : purchase.getSkus()) {
            GarlaVelSku ifSku = getGarlaVelSku(sku);
            if(ifSku != null) {
                if (ifSku.mType == UNMANAGED) {
                    // The list is cleared before the add, so when the consume succeeds only this
                    // purchase is reported.
                    _restorePurchasedGoods.clear();
                    googleBillingUtil.consumeAsync(purchase.getPurchaseToken());
                    _restorePurchasedGoods.add(purchase);
                    //保存没有消费成功的sku
                    if (_prferences != null) {
                        // The set is copied before adding, because Android requires that the set
                        // returned by getStringSet is not modified.
                        Set<String> set = _prferences.getStringSet(KEY_IAP, new HashSet<String>());

                        HashSet<String> newset = new HashSet<>(set);
                        newset.add(sku);

                        SharedPreferences.Editor editor = _prferences.edit();
                        editor.putStringSet(KEY_IAP, newset);
                        // commit writes synchronously, so the SKU is stored before this callback
                        // returns.
                        editor.commit();
                    }
                } else {
                    Android2Unity.instance().callUnity3D("HandleIABPositive", sku);
                }
            }

            verifyPurchaseUtil.verifyPurchase(code, purchase);
        }
    }

    /**
     * A pending purchase sends Unity nothing.
     */
    @Override
    public void onPurchasePending(int code, Purchase purchase) {

    }

    @Override
    public void onPurchaseCanceled() {
        // A cancel is reported as code 100 and an error as code 101. Failures pass the billing
        // code through, and code 7 starts a restore.
        handlePurchaseFail(100);
    }


    @Override
    public void onPurchaseError(String reason) {
        handlePurchaseFail(101);
    }

    @Override
    public void onPurchaseFailed(int code) {
        handlePurchaseFail(code);
    }

    /********************
     *      QUERY
     ********************/
    @Override
    public void onQueryFail(int responseCode, String skuType, List<GoogleDetails> dataList) {
        // Failures send an empty string, so Unity still gets a HandleIABQueryResult reply.
        Android2Unity.instance().callUnity3D("HandleIABQueryResult", "");
    }

    @Override
    public void onQueryError() {
        Android2Unity.instance().callUnity3D("HandleIABQueryResult", "");
    }

    @Override
    public void onQuerySuccess(String skuType, List<GoogleDetails> details) {
        Log.i("IAP","MSG "+ skuType);
        // An empty result sends Unity nothing and keeps the cached details.
        if (details == null || details.size() == 0) {
            return;
        }



        JSONArray skuDetailsArray = new JSONArray();
        for (GoogleDetails detail : details) {
            // If any detail's raw JSON fails to parse, the whole result is dropped, Unity gets
            // nothing, and _skuDetails keeps its old value.
            String rawjson = detail.getOriginalJson();
            JSONObject skuDetail = null;
            try{
                skuDetail = new JSONObject(rawjson);
            }catch(Exception e) {
                return;
            }
            skuDetailsArray.put(skuDetail);
        }
        _skuDetails = skuDetailsArray;
        Android2Unity.instance().callUnity3D("HandleIABQueryResult", _skuDetails);
    }

    @Override
    public void onQueryUnConsumeFail(int code, String msg) {
        Android2Unity.instance().callUnity3D("HandleIABNegative", "" + code);

    }

    @Override
    public void onQueryUnConsumeSuccess(int code, List<GooglePurchase> unConsumeOrders) {
        Log.i("IAP", "garlaVelLog : onQueryUnConsumeSuccess !!! code" + code);

        if (unConsumeOrders == null || unConsumeOrders.isEmpty()) {
            return;
        }
        // Only consumables in the SKU table are consumed here. They are not added to
        // _restorePurchasedGoods.
        for (GooglePurchase item : unConsumeOrders) {
            String sku = item.getProductId();
            GarlaVelSku ifSku = getGarlaVelSku(sku);
            if (ifSku == null)
                continue;
            if (ifSku.mType == UNMANAGED) { // 非订阅商品，直接消费
                googleBillingUtil.consumeAsync(item.getPurchaseToken());
            }
        }
    }

    /**
     * Deletes the saved unconfirmed SKUs and the pending restore list. After this, a restore with
     * no owned purchases sends HandleIABNegative "0".
     */
    public void resetAllIap() {
        if (_prferences != null) {
            _prferences.edit().remove(KEY_IAP).commit();
        }
        _restorePurchasedGoods.clear();
    }
    // 查询商品信息，结果返回给Unity
    public void queryPurchase() {
        // Before setup finishes, Unity gets an empty query result instead of no reply.
        if (mIsBillingSetuped) {
            googleBillingUtil.queryInventoryInApp();
        } else {
            Android2Unity.instance().callUnity3D("HandleIABQueryResult", "");
        }
    }
    // 获取当前登录设备下，用户的购买记录
    public void queryHistoryOrders() {
        if (mIsBillingSetuped) {
            googleBillingUtil.queryHistoryInApp();
        } else {
            // Not set up: Unity gets HandleIABNegative with code -1.
            handlePurchaseFail(-1);
        }
    }

    // 查询未消费的订单，非订阅商品会被消费并通知Unity
    public void restorePurchase() {
        if (mIsBillingSetuped) {
            // The flag is set before the query, so the later callbacks mark what they report as
            // restored.
            _needRestroeGoods = true;
            handleUnComsumePurchase();
        } else {
            _needRestroeGoods = false;
            handlePurchaseFail(-1);
        }
    }

    public void purchaseInApp(String sku) {
        if (mIsBillingSetuped) {
            // Clears restore mode, so a later notifySkuFinished for this SKU passes status 1.
            _needRestroeGoods = false;
            googleBillingUtil.purchaseInApp(mActivity, sku);
        } else {
            handlePurchaseFail(-1);
        }

    }

    /********************
     *      VERIFY
     ********************/
    @Override
    public void onVerifyError(int code, GooglePurchase googlePurchase) {
        // Verification errors are only logged; Unity is not told.
        Log.i("IAP", "garlaVelLog : onVerifyError !!!  code : " + code);
        Log.i("IAP", "garlaVelLog : onVerifyError !!!  googlePurchase : " + googlePurchase.toString());
    }

    @Override
    public void onVerifyFinish(GooglePurchase googlePurchase) {
        Log.i("IAP", "garlaVelLog : onVerifyFinish   googlePurchase state : " + googlePurchase.getPurchaseState());
        Log.i("IAP", "garlaVelLog : onVerifyFinish   googlePurchase sku : " + googlePurchase.getProductId());
        // State 0 sends VerifyFinish as "orderId|productId|purchaseType", for example "A|b|t".
        // States 1 and 2 send VerifyFailed as "orderId|productId". Any other state sends nothing.
        if (googlePurchase.getPurchaseState() == 0) {
            String orderinfo = googlePurchase.getOrderId() + '|'
                    + googlePurchase.getProductId() + '|'
                    + googlePurchase.getPurchaseType();
            Android2Unity.instance().callUnity3D("VerifyFinish", orderinfo);
        } else if (googlePurchase.getPurchaseState() == 1
                || googlePurchase.getPurchaseState() == 2) {
            String orderinfo = googlePurchase.getOrderId() + '|'
                    + googlePurchase.getProductId();
            Android2Unity.instance().callUnity3D("VerifyFailed", orderinfo);
        }
    }





    @Override
    public void onRepeatConsume(String purchaseToken) {
    }

    /********************
     *      SDKSETUP
     ********************/
    @Override
    public void onSetupError() {
        Log.e("IAP", "garlaVelLog : onSetupError !!!! ");
        // Both setup error and setup failure leave billing unusable until onSetupSuccess.
        mIsBillingSetuped = false;
    }

    @Override
    public void onSetupFail(int responseCode) {
        Log.i("IAP", "garlaVelLog : onSetupFail + errorCode : " + responseCode);

        mIsBillingSetuped = false;
    }

    @Override
    public void onSetupSuccess() {
        Log.i("IAP", "garlaVelLog : onSetupSuccess ");
        mIsBillingSetuped = true;
    }

    @Override
    public void onPurchaseHistoryResponse(String skuType, int responseCode, List<Purchase> purchasesList) {

    }

    @Override
    public void onQueryPurchasesAsyncCallback(String skuType, List<Purchase> purchasesList) {
        // With no owned purchases, the restore falls back to the SKUs saved in preferences.
        if (purchasesList == null || purchasesList.isEmpty()) {
            checkAllUnfinishedIAP();
            return;
        }

        for (Purchase p : purchasesList) {


            // Consumables are queued and consumed, and Unity hears about them in onConsumeSuccess.
            // Other known SKUs are reported at once with the "yes" restore flag.
            for (String sku: p.getSkus()) {
                GarlaVelSku ifSku = getGarlaVelSku(sku);
                if(ifSku != null) {
                    if (ifSku.mType == UNMANAGED) { //这个是非订阅的，Unity不知道我们有没有发货，所以通知unity去发货
                        _restorePurchasedGoods.add(p);
                        googleBillingUtil.consumeAsync(p.getPurchaseToken());
                    } else {
                        Android2Unity.instance().callUnity3D("HandleIABPositive", sku, "yes");
                    }
                }

            }
        }
    }

    /**
     * Ends restore mode first. Saved SKUs are sent to Unity as one comma-joined string flagged
     * "yes" and the method returns true. An empty set sends HandleIABNegative "0" and returns
     * false. With no preferences, which means setup has not run, it returns false and sends
     * nothing.
     */
    private boolean checkAllUnfinishedIAP() {
        _needRestroeGoods = false;

        if (_prferences == null) {
            return false;
        }

        Set<String> sets = _prferences.getStringSet(KEY_IAP, new HashSet<String>());
        if (sets.size() > 0) {
            StringBuilder skus = new StringBuilder();
            for(String sku : sets) {
                skus.append(sku);
                skus.append(",");
            }
            String skuStr = null;
            if (skus.length() > 0) {
                skuStr = skus.substring 	(0, skus.length() - 1);
            }
            if (skuStr != null && skuStr.length() > 0) {
                Android2Unity.instance().callUnity3D("HandleIABPositive",skuStr, "yes");
            }
            return true;
        } else {
            Android2Unity.instance().callUnity3D("HandleIABNegative", "0");
            return false;
        }
    }

    /**
     * Returns whether the SKU is in the saved set, and sends it to Unity with "yes" when it is
     * found.
     */
    private boolean checkSkuPurchased(String sku) {
        if (_prferences == null) {
            return false;
        }

        Set<String> sets = _prferences.getStringSet(KEY_IAP, new HashSet<String>());
        boolean find = false;
        if (sets.size() > 0) {
            for(String item : sets) {
                if (item.equals(sku)) {
                    Android2Unity.instance().callUnity3D("HandleIABPositive",sku, "yes");
                    find = true;
                    break;
                }
            }
        }
        return find;
    }

    /**
     * Unity calls this once it has delivered a SKU. A saved SKU is removed and committed, and the
     * method returns true. Otherwise the helper gets status 2 during a restore, which also ends
     * restore mode, or status 1 otherwise.
     */
    public boolean notifySkuFinished(String sku) {
        if (_prferences == null) {
            return false;
        }

        Set<String> sets = _prferences.getStringSet(KEY_IAP, new HashSet<String>());
        boolean find = false;
        // The set is copied because the set returned by getStringSet must not be modified.
        HashSet<String> newset = new HashSet<>(sets);
        if (newset.size() > 0) {
            if (newset.contains(sku)) {
                newset.remove(sku);
                find = true;
                SharedPreferences.Editor editor = _prferences.edit();
                editor.putStringSet(KEY_IAP, newset);
                editor.commit();
            }
        }

        if (find == false ) {
            if (_needRestroeGoods) {
                googleBillingUtil.updateStatus(sku, 2);
                _needRestroeGoods = false;
            } else {
                googleBillingUtil.updateStatus(sku, 1);
            }
        }

        return find;
    }

    /**
     * Linear search of the SKU table. Returns null for an unknown SKU or before unitySetupBilling
     * has filled the table.
     */
    private GarlaVelSku getGarlaVelSku(String sku) {
        for(GarlaVelSku skuinfo : iFSkusList) {
            if (skuinfo.mSku.equals(sku)) {
                return skuinfo;
            }
        }
        return null;
    }

    public void handlePurchaseFail(int code) {
        Log.i("IAP", "garlaVelLog : onPurchaseFail !!! + code : " + code);
        if (code == 7) {
            // 已拥有该商品时按恢复购买处理
            _needRestroeGoods = true;
            handleUnComsumePurchase();
        } else {
            // Every other code goes to Unity as a string, including -1, which this class uses when
            // billing is not set up.
            Android2Unity.instance().callUnity3D("HandleIABNegative", "" + code);
        }
    }

    /**
     * Consumes the UNMANAGED SKUs, reports all known SKUs in one message and then verifies the
     * whole list. For example, SKUs a (UNMANAGED) and b (SUBS) consume a's token and send "a,b".
     */
    public void handlePurchaseSuccess(int code, List<Purchase> purchases) {
        StringBuilder skus = new StringBuilder();
        for (Purchase p : purchases) {
            for (String sku : p.getSkus()) {
                GarlaVelSku ifSku = getGarlaVelSku(sku);
                if (ifSku != null) {
                    if (ifSku.mType == UNMANAGED) {
                        googleBillingUtil.consumeAsync(p.getPurchaseToken());
                    }
                    skus.append(ifSku.mSku);
                    skus.append(",");
                }
            }
        }
        String skuStr = skus.length() > 0 ? skus.substring(0, skus.length() - 1) : null;
        Android2Unity.instance().callUnity3D("HandleIABPositive", skuStr);
        verifyPurchaseUtil.verifyPurchase(code, purchases);
    }

    /**
     * The pending list is cleared before the query. The owned purchases arrive in
     * onQueryPurchasesAsyncCallback.
     */
    private void handleUnComsumePurchase() {
        _restorePurchasedGoods.clear();
        googleBillingUtil.queryPurchasesInApp();
    }

    /**
     * Sets up only once. If an activity is already stored, it just resends any cached details.
     * Otherwise it parses JSON such as [{"sku":"a","type":1}] into the SKU table. A parse error is
     * printed and skips setup, but entries parsed before the error stay in the table.
     */
    public void unitySetupBilling(final Activity activity, String skuBody) {
        if (mActivity != null) {

            if (_skuDetails != null)
                Android2Unity.instance().callUnity3D("HandleIABQueryResult", _skuDetails);
            return;
        }

        try {
            JSONArray skuArray = new JSONArray(skuBody);
            List<String> skulist = new ArrayList<>();
            for (int i = 0; i < skuArray.length(); ++i) {
                JSONObject skuEntry = skuArray.getJSONObject(i);
                String sku = skuEntry.getString("sku");
                int type = skuEntry.getInt("type");
                skulist.add(sku);
                GarlaVelSku skuinfo = new GarlaVelSku(sku, type);
                iFSkusList.add(skuinfo);
            }
            setup(activity, skulist.toArray(new String[skulist.size()]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
