/*
 * Store purchase parsed from its JSON; a missing productId throws JSONException here, where the
 * real class gives an empty string.
 */
package com.obsavik.util.billing_util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for a store purchase: the store's purchase JSON (orderId, productId) and its signature.
 */
public class Purchase
{
	private final String m_szOriginalJson;
	private final String m_szSignature;
	private final String m_szOrderId;
	private final String m_szSku;

	public Purchase(String szJsonPurchaseInfo, String szSignature) throws JSONException
	{
		JSONObject cJson = new JSONObject(szJsonPurchaseInfo);
		m_szOriginalJson = szJsonPurchaseInfo;
		m_szSignature = szSignature;
		m_szOrderId = cJson.optString("orderId");
		m_szSku = cJson.getString("productId");
	}

	public String getOrderId()
	{
		return m_szOrderId;
	}

	public String getSku()
	{
		return m_szSku;
	}

	public String getOriginalJson()
	{
		return m_szOriginalJson;
	}

	public String getSignature()
	{
		return m_szSignature;
	}
}
