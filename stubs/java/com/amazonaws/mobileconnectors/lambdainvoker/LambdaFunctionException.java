package com.amazonaws.mobileconnectors.lambdainvoker;

/**
 * Stand-in for the cloud SDK's error of a cloud function that failed; details is the function's
 * error JSON.
 */
public class LambdaFunctionException extends RuntimeException
{
	private final String m_szDetails;

	public LambdaFunctionException(String szMessage, String szDetails)
	{
		super(szMessage);
		m_szDetails = szDetails;
	}

	public String getDetails()
	{
		return m_szDetails;
	}
}
