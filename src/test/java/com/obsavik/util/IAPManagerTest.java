/*
 * Runs IAPManager against IabHelper's static catalogue, owned list and failure flags, and against
 * a local IapServer that checks purchases. Every outcome is read from the code and result the
 * manager hands to the native callbacks that NativeGame records. The work happens on other threads
 * and on the main looper, so the helpers poll: they idle the looper and sleep until the callback
 * count grows, then keep only the new results. The store state is reset before each test, while
 * the server starts once per JVM on a free port whose URL is published through a system property.
 */
package com.obsavik.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obsavik.food.GameHarness;
import com.obsavik.standin.IapServer;
import com.obsavik.standin.NativeGame;
import com.obsavik.util.billing_util.IabHelper;
import com.obsavik.util.billing_util.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IAPManagerTest extends GameHarness
{
	private static final String URL_PROPERTY = "com.obsavik.iap.url";
	/**
	 * Zero until the first test starts the server; it is static so that later tests reuse the
	 * port, and restarts after stop() bind the same port so the published URL stays valid.
	 */
	private static int s_nPort = 0;

	@Before
	public void startStoreAndServer() throws Exception
	{
		IabHelper.catalogue.clear();
		IabHelper.owned.clear();
		IabHelper.failSetup = false;
		IabHelper.failQuery = false;
		// start(0) returns the port it bound, and the URL is set only once because the port never
		// changes afterwards.
		if (s_nPort == 0) {
			s_nPort = IapServer.start(0);
			System.setProperty(URL_PROPERTY, "http://127.0.0.1:" + s_nPort + "/");
		}
	}

	/** The results that reached the native callback of that name, as "code result". */
	private static List<String> results(String szCallback)
	{
		List<String> cResults = new ArrayList<String>();
		for (NativeGame.Call cCall : NativeGame.calls()) {
			if (cCall.name.equals(szCallback)) {
				// Joins the callback's first two arguments, for example code 200 and result []
				// give "200 []".
				cResults.add(cCall.args.get(0) + " " + cCall.args.get(1));
			}
		}
		return cResults;
	}

	/** Runs the main looper until the callback has been called nCount times, then a little longer. */
	private static List<String> await(String szCallback, int nCount) throws InterruptedException
	{
		// Waits at most 250 rounds of 20 ms, about 5 s, then returns whatever arrived; the extra
		// 100 ms and idle let late extra callbacks show up, so a test that expects a list of one
		// also proves nothing more came.
		for (int i = 0; i < 250 && results(szCallback).size() < nCount; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		return results(szCallback);
	}

	private static List<String> query(String... aIds) throws InterruptedException
	{
		// Counting before the call lets the slice drop results left by earlier queries in the same
		// test.
		int nBefore = results("queryProductInformationCallback").size();
		IAPManager.queryProductInformation(aIds);
		List<String> cResults = await("queryProductInformationCallback", nBefore + 1);
		return cResults.subList(nBefore, cResults.size());
	}

	/** Buys a product: the store's buy screen, answered by the person on it. */
	private List<String> buy(String szSku, int nResultCode, String szPurchaseJson) throws Exception
	{
		int nBefore = results("tryPurchaseCallback").size();
		IAPManager.tryPurchase(szSku);
		ShadowActivity.IntentForResult cBuy = null;
		// Polls up to 250 times for the buy screen; starts with any other request code, such as
		// the sign-in screen of the first start, are dropped and the polling goes on.
		for (int i = 0; i < 250 && cBuy == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			cBuy = shadowOf(activity).getNextStartedActivityForResult();
			if (cBuy != null && cBuy.requestCode != 10000) {
				cBuy = null;
			}
			Thread.sleep(20);
		}
		assertEquals(szSku, cBuy.intent.getStringExtra("sku"));
		// A null JSON sends back no data at all, as a cancelled screen does; otherwise the
		// purchase data and a signature go back as the result.
		Intent cData = szPurchaseJson == null ? null : new Intent()
				.putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, szPurchaseJson)
				.putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "signature");
		shadowOf(activity).receiveResult(cBuy.intent, nResultCode, cData);
		List<String> cResults = await("tryPurchaseCallback", nBefore + 1);
		return cResults.subList(nBefore, cResults.size());
	}

	@Test
	public void productListComesFromTheStoreThenFromTheCache() throws Exception
	{
		IabHelper.catalogue.put("gem_10", "$0.99");
		IabHelper.catalogue.put("gem_50", "$3.99");
		// Only the ids found in the catalogue come back, in order, with "unknown" left out.
		assertEquals(List.of("200 [{\"id\":\"gem_10\",\"price\":\"$0.99\"},{\"id\":\"gem_50\",\"price\":\"$3.99\"}]"),
				query("gem_10", "gem_50", "unknown"));

		// The second query still returns the first list even though gem_99 is now in the catalogue
		// and was asked for, so the product list is kept after the first success.
		IabHelper.catalogue.put("gem_99", "$9.99");
		assertEquals(List.of("200 [{\"id\":\"gem_10\",\"price\":\"$0.99\"},{\"id\":\"gem_50\",\"price\":\"$3.99\"}]"),
				query("gem_99"));
	}

	@Test
	public void productQueryFailuresAndEmptyLists() throws Exception
	{
		// An empty id list still succeeds with []; buying an id that is not in the list then
		// reports 2003.
		assertEquals(List.of("200 []"), query());
		IAPManager.tryPurchase("gem_10");
		assertEquals(List.of("2003 null"), await("tryPurchaseCallback", 1));

		// A failed store setup reports 300 and a failed inventory query reports 2001, both with a
		// null result.
		IabHelper.failSetup = true;
		assertEquals(List.of("300 null"), query("gem_10"));
		IabHelper.failSetup = false;
		IabHelper.failQuery = true;
		assertEquals(List.of("2001 null"), query("gem_10"));
	}

	@Test
	public void purchaseIsCheckedByTheServerWhichConfirmsNone() throws Exception
	{
		IabHelper.catalogue.put("gem_10", "$0.99");
		query("gem_10");
		// A cancelled screen reports 2005; an OK with an order id still reports 2009, because the
		// test server confirms no purchase.
		assertEquals(List.of("2005 null"), buy("gem_10", Activity.RESULT_CANCELED, null));
		assertEquals(List.of("2009 null"), buy("gem_10", Activity.RESULT_OK, "{\"orderId\":\"GPA.1\",\"productId\":\"gem_10\"}"));

		// With the server stopped, a purchase reports 21007; the third result is read because the
		// two buys above already produced two, and finally restarts the server on the same port
		// for later tests.
		IapServer.stop();
		try {
			IAPManager.tryPurchase("gem_10");
			assertEquals("21007 null", await("tryPurchaseCallback", 3).get(2));
		} finally {
			IapServer.start(s_nPort);
		}
	}

	@Test
	public void testPurchasesAreGrantedOnlyInDebugBuilds() throws Exception
	{
		query("gem_10");
		// An empty orderId makes this a test purchase: with IsDebug true it is granted with code
		// 200, and nothing stays owned.
		String szTestPurchase = "{\"orderId\":\"\",\"productId\":\"gem_10\"}";
		NativeGame.setAnswer("IsDebug", true);
		assertEquals(List.of("200 [{\"sku_id\":\"gem_10\",\"code\":200}]"), buy("gem_10", Activity.RESULT_OK, szTestPurchase));
		assertTrue(IabHelper.owned.isEmpty());

		NativeGame.setAnswer("IsDebug", false);
		IAPManager.tryPurchase("gem_10");
		// Peeks rather than takes, so the buy screen stays queued; the loop below then skips
		// starts with other request codes.
		for (int i = 0; i < 250 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		ShadowActivity.IntentForResult cBuy = shadowOf(activity).getNextStartedActivityForResult();
		while (cBuy.requestCode != 10000) {
			cBuy = shadowOf(activity).getNextStartedActivityForResult();
		}
		shadowOf(activity).receiveResult(cBuy.intent, Activity.RESULT_OK, new Intent()
				.putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, szTestPurchase)
				.putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "signature"));
		// Waiting for two results still finds only one, so outside debug builds the test purchase
		// reports nothing.
		assertEquals(1, await("tryPurchaseCallback", 2).size());
		assertTrue(IabHelper.owned.isEmpty());
	}

	@Test
	public void restoreReportsNonConsumablesWithTheirCodes() throws Exception
	{
		// A restore with nothing owned reports 200 with an empty list.
		IAPManager.restorePurchase();
		assertEquals(List.of("200 []"), await("tryPurchaseCallback", 1));

		// Only the two items marked non-consumable are listed, and gem_10 is left out; no_ads,
		// with a real order id, gets 2009 from the server, and vip, with an empty order id, gets
		// 200 in a debug build.
		NativeGame.setAnswer("getIsConsumable:no_ads", false);
		NativeGame.setAnswer("getIsConsumable:vip", false);
		NativeGame.setAnswer("IsDebug", true);
		IabHelper.owned.add(new Purchase("{\"orderId\":\"GPA.2\",\"productId\":\"no_ads\"}", "signature"));
		IabHelper.owned.add(new Purchase("{\"orderId\":\"\",\"productId\":\"vip\"}", "signature"));
		IabHelper.owned.add(new Purchase("{\"orderId\":\"GPA.3\",\"productId\":\"gem_10\"}", "signature"));
		IAPManager.restorePurchase();
		assertEquals("200 [{\"sku_id\":\"no_ads\",\"code\":2009},{\"sku_id\":\"vip\",\"code\":200}]",
				await("tryPurchaseCallback", 2).get(1));
	}

	@Test
	public void restoreFailures() throws Exception
	{
		// A failed setup during a restore reports 2006, a different code from the product query's
		// 300.
		IabHelper.failSetup = true;
		IAPManager.restorePurchase();
		assertEquals(List.of("2006 null"), await("tryPurchaseCallback", 1));
		IabHelper.failSetup = false;

		// As with buying, a restore with the server stopped reports 21007; the second result is
		// read because the first came from the failed setup.
		IapServer.stop();
		try {
			IAPManager.restorePurchase();
			assertEquals("21007 null", await("tryPurchaseCallback", 2).get(1));
		} finally {
			IapServer.start(s_nPort);
		}
	}

	@Test
	public void consumablesAreRedeliveredAfterAProductQuery() throws Exception
	{
		NativeGame.setAnswer("IsDebug", true);
		// An owned consumable test purchase is delivered by the product query itself as a
		// tryPurchase result, and it is no longer owned afterwards.
		IabHelper.owned.add(new Purchase("{\"orderId\":\"\",\"productId\":\"gem_10\"}", "signature"));
		query("gem_10");
		assertEquals(List.of("200 [{\"sku_id\":\"gem_10\",\"code\":200}]"), await("tryPurchaseCallback", 1));
		assertTrue(IabHelper.owned.isEmpty());
	}
}
