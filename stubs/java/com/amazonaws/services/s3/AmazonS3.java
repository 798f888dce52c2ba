package com.amazonaws.services.s3;

import java.io.File;

/**
 * Stand-in for the cloud storage client: a bucket is a folder under the system temp dir.
 */
public interface AmazonS3
{
	/** The file that holds the object at bucket/key. */
	File objectFile(String szBucket, String szKey);
}
