package com.google.android.gms.common.api;

/**
 * Stand-in for the Play services client handle that the games calls take.
 */
public class GoogleApiClient
{
}
