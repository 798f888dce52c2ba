package com.amazonaws.services.s3;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;

import java.io.File;

/**
 * Stand-in for the cloud storage service: objects are files under
 * java.io.tmpdir/s3-standin/bucket/key.
 */
public class AmazonS3Client implements AmazonS3
{
	public AmazonS3Client(CognitoCachingCredentialsProvider cCredentials)
	{
	}

	@Override
	public File objectFile(String szBucket, String szKey)
	{
		return new File(new File(System.getProperty("java.io.tmpdir"), "s3-standin"), szBucket + File.separator + szKey);
	}
}
