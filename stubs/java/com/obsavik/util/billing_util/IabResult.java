package com.obsavik.util.billing_util;

/**
 * Stand-in for the store billing helper's result: a response code (0 is success) and a message.
 */
public class IabResult
{
	private final int m_nResponse;
	private final String m_szMessage;

	public IabResult(int nResponse, String szMessage)
	{
		m_nResponse = nResponse;
		m_szMessage = szMessage;
	}

	public boolean isSuccess()
	{
		return m_nResponse == 0;
	}

	public boolean isFailure()
	{
		return !isSuccess();
	}

	public String getMessage()
	{
		return m_szMessage;
	}

	@Override
	public String toString()
	{
		return "IabResult: " + m_szMessage + " (response " + m_nResponse + ")";
	}
}
