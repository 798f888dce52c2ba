package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * Stand-in for the cloud SDK's transfer observer: it keeps the transfer's state and tells a
 * listener of each change, and of the current state when the listener is set.
 */
public class TransferObserver
{
	private final int m_nId;
	private TransferState m_eState = TransferState.IN_PROGRESS;
	private Exception m_cError = null;
	private TransferListener m_cListener = null;

	TransferObserver(int nId)
	{
		m_nId = nId;
	}

	public void setTransferListener(TransferListener cListener)
	{
		synchronized (this) {
			m_cListener = cListener;
		}
		report(cListener);
	}

	void finish(TransferState eState, Exception cError)
	{
		TransferListener cListener;
		synchronized (this) {
			m_eState = eState;
			m_cError = cError;
			cListener = m_cListener;
		}
		report(cListener);
	}

	private void report(TransferListener cListener)
	{
		if (cListener == null) {
			return;
		}
		if (m_cError != null) {
			cListener.onError(m_nId, m_cError);
		}
		cListener.onStateChanged(m_nId, m_eState);
	}
}
