package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for an AdMob interstitial: every load succeeds; showing a loaded ad opens and closes
 * it, after which it must be loaded again.
 */
public class InterstitialAd
{
	private String m_szAdUnitId = null;
	private AdListener m_cListener = null;
	private boolean m_bLoaded = false;

	public InterstitialAd(Context cContext)
	{
	}

	public void setAdUnitId(String szAdUnitId)
	{
		m_szAdUnitId = szAdUnitId;
	}

	public String getAdUnitId()
	{
		return m_szAdUnitId;
	}

	public void setAdListener(AdListener cListener)
	{
		m_cListener = cListener;
	}

	public void loadAd(AdRequest cRequest)
	{
		m_bLoaded = true;
		if (m_cListener != null) {
			m_cListener.onAdLoaded();
		}
	}

	public boolean isLoaded()
	{
		return m_bLoaded;
	}

	public void show()
	{
		if (!m_bLoaded) {
			return;
		}
		m_bLoaded = false;
		if (m_cListener != null) {
			m_cListener.onAdOpened();
			m_cListener.onAdClosed();
		}
	}
}
