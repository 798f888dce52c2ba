package com.google.android.gms.common.api;

/**
 * Stand-in for a Play services pending result; the stand-in services answer at once, so the
 * callback gets the result as soon as it is set.
 */
public class PendingResult<R>
{
	private final R m_cResult;

	public PendingResult(R cResult)
	{
		m_cResult = cResult;
	}

	public void setResultCallback(ResultCallback<R> cCallback)
	{
		cCallback.onResult(m_cResult);
	}
}
