package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * Stand-in for the cloud SDK's transfer states.
 */
public enum TransferState
{
	IN_PROGRESS, COMPLETED, FAILED
}
