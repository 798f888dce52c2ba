package com.obsavik.util.billing_util;

/**
 * Stand-in for a store product's details: its id and its price as the store shows it.
 */
public class SkuDetails
{
	private final String m_szSku;
	private final String m_szPrice;

	public SkuDetails(String szSku, String szPrice)
	{
		m_szSku = szSku;
		m_szPrice = szPrice;
	}

	public String getSku()
	{
		return m_szSku;
	}

	public String getPrice()
	{
		return m_szPrice;
	}
}
