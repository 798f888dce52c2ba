/*
 * Billing helper in stub form: setup, inventory query, purchase flow and consume all answer from
 * the static seams, with no billing service bound and no setup check before each call.
 */
package com.obsavik.util.billing_util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the store's billing service and its helper: not a store. Setup succeeds; the
 * catalogue and the owned purchases start empty, and only a test's own call adds to them (test
 * seams). A purchase starts the store's buy screen for result; only RESULT_OK with purchase data
 * and a signature, which only a test gives, counts as paid. Listeners are called at once.
 */
public class IabHelper
{
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String ACTION_BUY = "com.obsavik.standin.store.BUY";

	/** Test seams: the store's products (sku to price), the owned purchases, and failures. */
	public static final Map<String, String> catalogue = new ConcurrentHashMap<String, String>();
	public static final List<Purchase> owned = new CopyOnWriteArrayList<Purchase>();
	public static volatile boolean failSetup = false;
	public static volatile boolean failQuery = false;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private int m_nRequestCode = -1;
	private OnIabPurchaseFinishedListener m_cPurchaseListener = null;

	/**
	 * The public key is ignored, so no purchase signature is ever checked here, unlike the real
	 * helper, which verifies each purchase against it.
	 */
	public IabHelper(Context cContext, String szBase64PublicKey)
	{
	}

	public void startSetup(OnIabSetupFinishedListener cListener)
	{
		cListener.onIabSetupFinished(failSetup ? new IabResult(3, "Billing service unavailable")
				: new IabResult(0, "Setup successful."));
	}

	public void dispose()
	{
		m_cPurchaseListener = null;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener cListener)
	{
		queryInventoryAsync(false, null, cListener);
	}

	public void queryInventoryAsync(boolean bQuerySkuDetails, List<String> cSkus, QueryInventoryFinishedListener cListener)
	{
		if (failQuery) {
			cListener.onQueryInventoryFinished(new IabResult(6, "Error refreshing inventory"), null);
			return;
		}
		List<SkuDetails> cDetails = new ArrayList<SkuDetails>();
		if (bQuerySkuDetails) {
			for (String szSku : cSkus) {
				if (catalogue.containsKey(szSku)) {
					cDetails.add(new SkuDetails(szSku, catalogue.get(szSku)));
				}
			}
		}
		cListener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory(cDetails, owned));
	}

	public void launchPurchaseFlow(Activity cActivity, String szSku, int nRequestCode, OnIabPurchaseFinishedListener cListener)
	{
		m_nRequestCode = nRequestCode;
		m_cPurchaseListener = cListener;
		cActivity.startActivityForResult(new Intent(ACTION_BUY).putExtra("sku", szSku), nRequestCode);
	}

	public boolean handleActivityResult(int nRequestCode, int nResultCode, Intent cData)
	{
		OnIabPurchaseFinishedListener cListener = m_cPurchaseListener;
		if (nRequestCode != m_nRequestCode || cListener == null) {
			return false;
		}
		m_cPurchaseListener = null;
		String szData = cData == null ? null : cData.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String szSignature = cData == null ? null : cData.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		if (nResultCode != Activity.RESULT_OK || szData == null || szSignature == null) {
			cListener.onIabPurchaseFinished(new IabResult(-1005, "User cancelled or no purchase data"), null);
			return true;
		}
		// Any non-null signature is accepted, where the real helper reports a failure for a
		// purchase whose signature does not verify.
		try {
			Purchase cPurchase = new Purchase(szData, szSignature);
			owned.add(cPurchase);
			cListener.onIabPurchaseFinished(new IabResult(0, "Success"), cPurchase);
		} catch (JSONException e) {
			cListener.onIabPurchaseFinished(new IabResult(-1002, "Bad purchase data"), null);
		}
		return true;
	}

	public void consumeAsync(Purchase cPurchase, OnConsumeFinishedListener cListener)
	{
		owned.remove(cPurchase);
		if (cListener != null) {
			cListener.onConsumeFinished(cPurchase, new IabResult(0, "Successful consume of sku " + cPurchase.getSku()));
		}
	}
}
