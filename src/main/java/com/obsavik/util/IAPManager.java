/*
 * Connects an in-app billing helper to native code. Native code asks for product details,
 * purchases or a restore through the static entry points, and each answer goes back through a
 * native callback on the GL thread as a numeric code plus a JSON string or null. The static fields
 * are shared by every path: a weak reference to the activity, the helper (kept only after a
 * successful setup), the last product inventory and a flag for a pending owned-purchases query.
 * initIapXBridge must run first, since most paths read the activity reference. Billing calls run
 * on the UI thread, and purchases with order IDs are checked through IAPChecker before they are
 * consumed or reported.
 */
package com.obsavik.util;

import android.content.Intent;

import com.obsavik.food.MainActivity;
import com.obsavik.util.billing_util.IabHelper;
import com.obsavik.util.billing_util.IabResult;
import com.obsavik.util.billing_util.Inventory;
import com.obsavik.util.billing_util.Purchase;
import com.obsavik.util.billing_util.SkuDetails;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class IAPManager {
    /**
     * Set once by initIapXBridge and cleared only by Release; the weak reference does not by
     * itself keep the activity alive.
     */
    private static WeakReference<MainActivity> s_activity = null;
    /**
     * Non-null only after a setup that reported success; setupIabHelp uses it to skip building a
     * second helper.
     */
    private static IabHelper s_cHelper = null;
    /**
     * Inventory from the last successful product query; while set, queryProductInformation answers
     * from it without asking billing again.
     */
    private static Inventory s_cInventory = null;
    /**
     * Set just before queryIncompletePurchase starts its async query and cleared in that query's
     * listener, so overlapping calls return early.
     */
    private static boolean s_RestoringPurchasedProducts = false;

    /**
     * Only the first activity is kept; later calls are ignored until Release nulls the reference.
     */
    public static void initIapXBridge(MainActivity activity) {
        if (s_activity == null) {
            s_activity = new WeakReference<>(activity);
        }
    }
    
    /**
     * Only request code 10000, the code tryPurchase passes to launchPurchaseFlow, is forwarded so
     * the helper can finish a purchase; any other result returns false and is left to the caller.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (s_cHelper != null && requestCode == 10000) {
            return s_cHelper.handleActivityResult(requestCode, resultCode, data);
        } else {
            return false;
        }
    }

    /**
     * Disposes the helper and drops the inventory and activity, so the next initIapXBridge and
     * setup start from scratch.
     */
    public static void Release() {
        if (s_cHelper != null) {
            s_cHelper.dispose();
            s_cHelper = null;
        }
        s_cInventory = null;
        s_activity = null;
    }
    
    /**
     * With a helper already present this reports a made-up OK result at once. Otherwise it builds
     * a helper with the key from native code and stores it only on success, so a failed setup
     * leaves s_cHelper null and the next call tries again. In both branches the field is updated
     * before the listener runs.
     */
    private static void setupIabHelp(final IabHelper.OnIabSetupFinishedListener listener) {
        if (s_cHelper != null) {
            listener.onIabSetupFinished(new IabResult(0, "OK"));
        } else {
            final IabHelper cHelperF = new IabHelper(s_activity.get(), getPublicLicenseKey());
            cHelperF.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        HLLog.e("Problem setting up In-app Billing: " + result);
                        s_cHelper = null;
                    } else {
                        s_cHelper = cHelperF;
                    }
                    listener.onIabSetupFinished(result);
                }
            });
        }
    }

    /**
     * Moves the native callback onto the GL thread; if there is no activity the result is dropped
     * without a callback.
     */
    public static void performQueryProductInformationCallback(final int nErrorCode, final String strResult) {
        MainActivity activity = s_activity != null ? s_activity.get() : null;
        if (activity != null) {
            activity.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    queryProductInformationCallback(nErrorCode, strResult);
                }
            });
        }
    }
    /**
     * Codes sent back: 200 with a JSON array, 300 when helper setup fails, 311 when the JSON
     * cannot be built, 2001 when the inventory query fails. An empty id array answers "[]" without
     * touching billing.
     */
    public static void queryProductInformation(final String[] strProductIds) {
        HLLog.d("query product information");
        if (strProductIds.length == 0) {
            performQueryProductInformationCallback(200, "[]");
            return;
        }

        // A cached inventory is reused whatever ids are passed this time.
        if (s_cInventory != null) {
            JSONArray products = getSkuDetailsAsJson();
            if (products != null) {
                performQueryProductInformationCallback(200, products.toString());
            } else {
                HLLog.e("no products despite already queried");
                performQueryProductInformationCallback(311, null);
            }
            return;
        }

        // Setup is lazy here, so this call can create the helper that tryPurchase later needs.
        if (s_cHelper == null) {
            setupIabHelp(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        HLLog.e(result.toString());
                        performQueryProductInformationCallback(300, null);
                    } else {
                        queryProductInformationInteral(strProductIds);
                    }
                }
            });
        } else {
            queryProductInformationInteral(strProductIds);
        }
    }

    /**
     * Rechecks the helper and activity because setup may have finished after a Release. The query
     * runs on the UI thread. On success it caches the inventory, reports the products and then
     * schedules queryIncompletePurchase.
     */
    private static void queryProductInformationInteral(final String[] strProductIds) {
        if (s_cHelper == null || s_activity == null) {
            HLLog.e("no helper!?");
            performQueryProductInformationCallback(300, null);
            return;
        }
        final List<String> cProductList = Arrays.asList(strProductIds);
        s_activity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passing true with the id list asks for SKU details of those products as well as
                // owned purchases.
                s_cHelper.queryInventoryAsync(true, cProductList,
                    new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            // Clearing the cache on failure makes the next queryProductInformation
                            // query billing again.
                            if (result.isFailure()) {
                                HLLog.e("Error querying for products 2:" + result.getMessage());
                                s_cInventory = null;
                                performQueryProductInformationCallback(2001, null);
                            } else
                            {
                                s_cInventory = inv;
                                JSONArray products = getSkuDetailsAsJson();
                                if (products != null) {
                                    performQueryProductInformationCallback(200, products.toString());
                                } else {
                                    HLLog.e("failed to get products from sku");
                                    performQueryProductInformationCallback(311, null);
                                }

                                // Posted after the product callback, so native code sees the
                                // product list before any resumed purchase result.
                                s_activity.get().runOnUiThread(new Runnable() {
                                    public void run() {
                                        queryIncompletePurchase();
                                    }

                                });
                            }
                        }
                    });
            }
        });
    }
    
    /**
     * Finds consumable products that are still owned and runs each through OnPurchaseProduct,
     * which verifies, consumes and reports through tryPurchaseCallback. Non-consumable purchases
     * are left to restorePurchase.
     */
    private static void queryIncompletePurchase() {
        if (s_RestoringPurchasedProducts) {
            HLLog.w("Still querying purchased products (previous request in progress)!");
            return ;
        }
        
        if (s_cHelper == null || s_activity == null) {
            HLLog.e("QueryPurchasedProducts Error!");
            return ;
        }
        
        try {
            if (s_cHelper != null) {
                // Raised before the async call so a second call made while this query is pending
                // returns at the first check.
                s_RestoringPurchasedProducts = true;
                // This overload takes no SKU list and asks only for owned purchases.
                s_cHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        s_RestoringPurchasedProducts = false;
                        if (result.isFailure()) {
                            HLLog.e("Error querying purchased products");
                        } else
                        {
                            List<Purchase> cPurchases = inv.getAllPurchases();
                            int nPurchaseNum = cPurchases.size();
                            HLLog.d("Query Purchase Num:" + nPurchaseNum);
                            for (int nIndex = 0; nPurchaseNum > nIndex;++nIndex) {
                                Purchase cPurchase = cPurchases.get(nIndex);
                                if (IAPManager.getIsConsumable(cPurchase.getSku())) {
                                    OnPurchaseProduct(cPurchase);
                                }
                            }
                            s_RestoringPurchasedProducts = false;
                        }
                    }
                });
            }
        } catch (Exception e) {
            HLLog.e("QueryPurchasedProducts error:" + e.getMessage());
        }
    }
    
    /**
     * Builds one object per SKU in the cached inventory, for example a single SKU "coins" priced
     * "1.00" gives [{"id":"coins","price":"1.00"}]. It needs s_cInventory to be non-null, and
     * returns null on JSONException, which callers report as 311.
     */
    private static JSONArray getSkuDetailsAsJson() {
        JSONArray jarray;
        try {
            jarray = new JSONArray();
            List<SkuDetails> listSkus = s_cInventory.getAllSkuDetails();
            for (int i=0; listSkus.size() > i; ++i) {
                JSONObject item = new JSONObject();
                SkuDetails details = listSkus.get(i);
                item.put("id", details.getSku());
                item.put("price", details.getPrice());
                jarray.put(item);
            }
        }
        catch (JSONException e) {
            jarray = null;
        }
        return jarray;

    }

    /**
     * Implemented in native code; getIsConsumable decides on every path whether a purchase is
     * consumed or reported as owned.
     */
    public static native String getPublicLicenseKey();
    public static native boolean getIsConsumable(String productId);
    public static native void queryProductInformationCallback(int nErrorCode, String strResult);
    public static native void tryPurchaseCallback(int nErrorCode, String strJsonResult);


    /**
     * Uses the static runOnGLThread, so unlike the product callback it does not need the activity
     * reference.
     */
    public static void performTryPurchaseCallback(final int nErrorCode, final String strJsonResult) {
        MainActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                tryPurchaseCallback(nErrorCode, strJsonResult);
            }
        });
    }

    /**
     * No lazy setup here: without a helper it answers 2003 at once. Other codes are 21007 when the
     * ping fails, 2005 when the helper, activity or flow fails, 2009 when verification fails, 2011
     * when consuming throws, 311 for JSON errors, and 200 with [{"sku_id":...,"code":200}].
     */
    public static void tryPurchase(final String strProductId) {
        if(s_cHelper == null) {
            performTryPurchaseCallback(2003, null);
            return;
        }

        // Checks that the server can be reached before any flow starts, so no purchase begins that
        // could not later be verified.
        IAPChecker.PingServer(new IAPChecker.PingCallbackInterface() {
            public void OnPingCallback(boolean bResult) {
                if (bResult == false) {
                    performTryPurchaseCallback(21007, null);
                    return;
                }
                if (s_cHelper == null || s_activity == null) {
                    HLLog.d("Try purchase failed because iabHelper or master is null!");
                    performTryPurchaseCallback(2005, null);
                    return;
                }
                // launchPurchaseFlow is started from the UI thread with the activity that will
                // receive onActivityResult.
                s_activity.get().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Checked again because Release may have run between the ping callback
                            // and this runnable.
                            if (s_cHelper == null) {
                                performTryPurchaseCallback(2005, null);
                                return;
                            }

                            HLLog.d("buying: \"" + strProductId + "\"");
                            s_cHelper.launchPurchaseFlow(s_activity.get(),
                                    strProductId, 10000, new IabHelper.OnIabPurchaseFinishedListener() {
                                        @Override
                                        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                            if (s_activity == null) {
                                                performTryPurchaseCallback(2005, null);
                                            } else if (result.isFailure()) {
                                                HLLog.e("Error purchasing: " + result);
                                                performTryPurchaseCallback(2005, null);
                                            }
                                            else {
                                                HLLog.d("PurchaseFlow complete:" + info.getSku());

                                                OnPurchaseProduct(info);
                                            }
                                        }
                                    });
                        } catch (Exception e) {
                            HLLog.e("Try Purchase Failed:" + e.getMessage());
                            performTryPurchaseCallback(2005, null);
                        }
                    }
                });
            }
        });

    }
    
    /**
     * Shared by the purchase flow and queryIncompletePurchase. An empty order ID counts as a test
     * purchase. In debug builds it is delivered without verification; otherwise a consumable one
     * is consumed with no reward and no callback, and a non-consumable one is ignored. Real orders
     * go to IAPChecker.Verify: a non-zero result reports 2009, and zero continues with the product
     * ID the verifier returns.
     */
    private static void OnPurchaseProduct(final Purchase info) {
        HLLog.d("[OnPurchaseProduct]");
        if (s_activity == null || s_cHelper == null) {
            performTryPurchaseCallback(2005, null);
            return;
        }

        if (info.getOrderId().isEmpty()) {
            HLLog.d("empty test purchases");

            if (NativeMain.IsDebug()) {
                OnPurchaseProductConsume(info, 200, info.getSku());
            }
            else
            {
                if(getIsConsumable(info.getSku())) {
                    HLLog.d("test purchase is consumed without rewards");
                    s_activity.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null listener means this consume sends nothing back to native
                            // code.
                            s_cHelper.consumeAsync(info, null);
                        }
                    });
                }
            }
            return;
        }

        IAPChecker.Verify(info, new IAPChecker.VerifyOrderCallbackInterface() {
            public void OnVerifyOrderCallback(final int nResultCode, final String productID) {
                if (nResultCode != 0) {
                    HLLog.e("error in verify order: "+ nResultCode);
                    performTryPurchaseCallback(2009, null);
                } else {
                    OnPurchaseProductConsume(info, 200, productID);
                }
            }
        });
    }
    
    /**
     * Both callers pass 200 as kResultCode. For a consumable, the success callback waits until
     * consumeAsync succeeds, so a failed consume leaves the purchase owned and a later
     * queryIncompletePurchase can pick it up. Non-consumables are reported at once. Both give for
     * example [{"sku_id":"gems","code":200}].
     */
    private static void OnPurchaseProductConsume(final Purchase info, final int kResultCode, final String productID) {
        if (getIsConsumable(productID)) {
            s_activity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HLLog.d("[OnPurchaseProductConsume] consuming " + productID);
                        s_cHelper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {
                            @Override
                            public void onConsumeFinished(Purchase purchase, IabResult result) {
                                if (result.isSuccess()) {
                                    HLLog.d("Order " + productID + " consumed! nErrorCode: " + kResultCode);
                                    try {
                                        // The SKU comes from the consumed purchase, not from the
                                        // productID the verifier returned.
                                        String strJsonResult = new JSONStringer().array().object().key("sku_id").value(purchase.getSku()).key("code").value(kResultCode).endObject().endArray().toString();
                                        performTryPurchaseCallback(200, strJsonResult);
                                    } catch (JSONException e) {
                                        performTryPurchaseCallback(311, null);
                                    }
                                } else {
                                    HLLog.e("purchase consume failure!:" + result);
                                    performTryPurchaseCallback(2005, null);
                                }
                            }
                        });
                    } catch (Exception e) {
                        HLLog.e("consumeAsync error:" + e.getMessage());
                        e.printStackTrace();
                        performTryPurchaseCallback(2011, null);
                    }
                }
            });
        } else {
            HLLog.d("product " + productID + " is *NOT* consumed.");
            try {
                String strJsonResult = new JSONStringer().array().object().key("sku_id").value(info.getSku()).key("code").value(kResultCode).endObject().endArray().toString();

                performTryPurchaseCallback(200, strJsonResult);
            } catch (JSONException e) {
                performTryPurchaseCallback(311, null);
            }
        }
    }

    /**
     * Restore results go back through tryPurchaseCallback, with 2006 when lazy helper setup fails.
     */
    public static void restorePurchase() {
        if(s_cHelper == null) {
            setupIabHelp(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess()) {
                        restorePurchasePingServer();
                    } else {
                        performTryPurchaseCallback(2006, null);
                    }
                }
            });
        } else {
            restorePurchasePingServer();
        }
    }

    /**
     * A failed ping reports 21007, the same code tryPurchase uses.
     */
    private static void restorePurchasePingServer() {

        IAPChecker.PingServer(new IAPChecker.PingCallbackInterface() {
            public void OnPingCallback(boolean bResult) {
                if (bResult == false) {
                    performTryPurchaseCallback(21007, null);
                    return;
                }

                onRestorePurchasePingCallback();
            }
        });
    }

    /**
     * This early return and a failed inventory query below only log and send no callback.
     */
    private static void onRestorePurchasePingCallback() {
        if (s_cHelper == null || s_activity == null) {
            HLLog.e("QueryPurchasedProducts Error!");
            return ;
        }
        s_activity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    s_cHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            if (result.isFailure()) {
                                HLLog.e("Error querying purchased products");
                            } else
                            {
                                // Three parallel arrays, one slot per purchase in cPurchases. Each
                                // slot starts as consumable, with no result and code 2009.
                                // Consumables stay that way and are left out of the report. A test
                                // purchase becomes a reported 200 only in debug builds. A real
                                // order is marked non-consumable and stays pending until its
                                // verification callback fills it in.
                                final List<Purchase> cPurchases = inv.getAllPurchases();
                                final int nPurchaseNum = cPurchases.size();
                                final int[] nErrorCode = new int[nPurchaseNum];
                                final boolean[] bIsConsumable  = new boolean[nPurchaseNum];
                                final boolean[] bHasResult  = new boolean[nPurchaseNum];
                                HLLog.d("Query Purchase Num:" + nPurchaseNum);
                                for (int nIndex = 0; nPurchaseNum > nIndex; ++nIndex) {
                                    Purchase cPurchase = cPurchases.get(nIndex);

                                    bHasResult[nIndex] = false;
                                    bIsConsumable[nIndex] = true;
                                    nErrorCode[nIndex] = 2009;

                                    if (IAPManager.getIsConsumable(cPurchase.getSku())) {
                                        continue;
                                    }

                                    if (cPurchase.getOrderId().isEmpty()) {
                                        if (NativeMain.IsDebug()) {
                                            bIsConsumable[nIndex] = false;
                                            bHasResult[nIndex] = true;
                                            nErrorCode[nIndex] = 200;
                                        }
                                    } else {
                                        // Marked before Verify is called, so the slot already
                                        // counts as pending if the verifier answers synchronously.
                                        bIsConsumable[nIndex] = false;
                                        IAPChecker.Verify(cPurchase, new IAPChecker.VerifyOrderCallbackInterface() {
                                            @Override
                                            public void OnVerifyOrderCallback(final int nResultCode, final String szProductID) {
                                                // Results are matched back by the verified
                                                // purchase's SKU, since the verifier names the
                                                // product only on success. The first
                                                // non-consumable slot with that SKU gets the code,
                                                // and 0 becomes 200 while anything else becomes
                                                // 2009.
                                                for (int nFind = 0; nPurchaseNum > nFind; ++nFind) {
                                                    if (cPurchase.getSku().compareTo(cPurchases.get(nFind).getSku()) == 0) {
                                                        if (!bIsConsumable[nFind]) {
                                                            nErrorCode[nFind] = nResultCode == 0 ? 200 : 2009;
                                                            bHasResult[nFind] = true;
                                                            break;
                                                        } else {
                                                            HLLog.e("Verifying orders that are consumable");
                                                        }
                                                    }
                                                }
                                                // Each verification reply checks completion again,
                                                // so the reply that fills the last pending slot
                                                // sends the report.
                                                IAPManager.OnRestoreCompleteCheck(cPurchases, bIsConsumable, bHasResult, nErrorCode);
                                            }

                                        });

                                    }
                                }
                                // This check sends the report when nothing is pending, such as no
                                // purchases (reported as "[]") or only consumables. Example: two
                                // real non-consumable orders A and B leave both slots pending, so
                                // this returns early. A's reply fills slot 0 and returns. B's
                                // reply fills slot 1 and sends
                                // [{"sku_id":"A","code":200},{"sku_id":"B","code":200}] when both
                                // verified.
                                IAPManager.OnRestoreCompleteCheck(cPurchases, bIsConsumable, bHasResult, nErrorCode);
                            }
                        }
                    });
                } catch (Exception e) {
                    HLLog.e("QueryPurchasedProducts error:" + e.getMessage());
                }
            }
        });
    }

    private static void OnRestoreCompleteCheck(final List<Purchase> cPurchases, final boolean[] bIsConsumable, final boolean[] bHasResult, final int[] nErrorCode) {
        // Reports the restore only once every non-consumable purchase has a result
        int nPurchaseNum = cPurchases.size();
        // Any non-consumable slot still waiting for verification stops the check without a
        // callback.
        for (int i =0; nPurchaseNum > i; ++i) {
            HLLog.d("i:" + i + " bIsConsumable[i]:" + bIsConsumable[i] + " bHasResult[i]:" + bHasResult[i]);
            if (!bIsConsumable[i] && !bHasResult[i]) {
                return;
            }
        }
        // Only non-consumable slots are written, each as {"sku_id":...,"code":...}, using the code
        // set for that slot.
        JSONStringer stringer = new JSONStringer();
        try {
            stringer.array();
            for (int i =0; nPurchaseNum > i; ++i) {
                if (bIsConsumable[i]) {
                    continue;
                }
                stringer.object();
                stringer.key("sku_id").value(cPurchases.get(i).getSku());
                stringer.key("code").value(nErrorCode[i]);
                stringer.endObject();
            }
            stringer.endArray();
            HLLog.d("restore json:" + stringer.toString());
            // Every slot is reset to consumable with no result, so a later check on these same
            // arrays lists no entries.
            for (int i =0; nPurchaseNum > i; ++i) {
                bIsConsumable[i] = true;
                bHasResult[i] = false;
            }
            performTryPurchaseCallback(200, stringer.toString());
        } catch (Exception e) {
            performTryPurchaseCallback(311, null);
        }
    }
}
