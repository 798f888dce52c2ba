package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for a Play services task that is already complete, with success or an exception;
 * listeners get it on the main thread.
 */
public class Task<TResult>
{
	private final Exception m_cException;

	public Task(Exception cException)
	{
		m_cException = cException;
	}

	public boolean isSuccessful()
	{
		return m_cException == null;
	}

	public Exception getException()
	{
		return m_cException;
	}

	public Task<TResult> addOnCompleteListener(Activity cActivity, final OnCompleteListener<TResult> cListener)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				cListener.onComplete(Task.this);
			}
		});
		return this;
	}
}
