/*
 * Copies files on the local disk, one new thread per transfer, unlike the real utility, which
 * sends transfers to the storage service.
 */
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the cloud SDK's transfer utility: each upload or download copies the file to or
 * from the storage stand-in on a thread of its own.
 */
public class TransferUtility
{
	private static final AtomicInteger s_cNextId = new AtomicInteger(1);
	private final AmazonS3 m_cS3;

	public TransferUtility(AmazonS3 cS3, Context cContext)
	{
		m_cS3 = cS3;
	}

	public TransferObserver upload(String szBucket, String szKey, File cFile)
	{
		return copy(cFile, m_cS3.objectFile(szBucket, szKey));
	}

	public TransferObserver download(String szBucket, String szKey, File cFile)
	{
		return copy(m_cS3.objectFile(szBucket, szKey), cFile);
	}

	private static TransferObserver copy(final File cFrom, final File cTo)
	{
		final TransferObserver cObserver = new TransferObserver(s_cNextId.getAndIncrement());
		new Thread(new Runnable() {
			public void run() {
				try {
					cTo.getAbsoluteFile().getParentFile().mkdirs();
					Files.copy(cFrom.toPath(), cTo.toPath(), StandardCopyOption.REPLACE_EXISTING);
					cObserver.finish(TransferState.COMPLETED, null);
				} catch (IOException e) {
					cObserver.finish(TransferState.FAILED, e);
				}
			}
		}).start();
		return cObserver;
	}
}
