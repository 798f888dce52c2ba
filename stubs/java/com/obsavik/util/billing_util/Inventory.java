package com.obsavik.util.billing_util;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the store's answer to an inventory query: product details and owned purchases.
 */
public class Inventory
{
	private final List<SkuDetails> m_cSkuDetails;
	private final List<Purchase> m_cPurchases;

	Inventory(List<SkuDetails> cSkuDetails, List<Purchase> cPurchases)
	{
		m_cSkuDetails = new ArrayList<SkuDetails>(cSkuDetails);
		m_cPurchases = new ArrayList<Purchase>(cPurchases);
	}

	public List<SkuDetails> getAllSkuDetails()
	{
		return m_cSkuDetails;
	}

	public List<Purchase> getAllPurchases()
	{
		return m_cPurchases;
	}
}
