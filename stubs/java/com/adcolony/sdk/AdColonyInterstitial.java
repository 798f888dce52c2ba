package com.adcolony.sdk;

/**
 * Stand-in for a filled AdColony interstitial: showing it opens it, rewards and closes it.
 */
public class AdColonyInterstitial
{
	private final String m_szZoneId;
	private final AdColonyInterstitialListener m_cListener;

	public AdColonyInterstitial(String szZoneId, AdColonyInterstitialListener cListener)
	{
		m_szZoneId = szZoneId;
		m_cListener = cListener;
	}

	public String getZoneID()
	{
		return m_szZoneId;
	}

	public boolean show()
	{
		m_cListener.onOpened(this);
		AdColonyRewardListener cRewardListener = AdColony.s_cRewardListener;
		if (cRewardListener != null) {
			cRewardListener.onReward(new AdColonyReward());
		}
		m_cListener.onClosed(this);
		return true;
	}
}
