package com.adcolony.sdk;

/**
 * Stand-in for an AdColony reward, given when a shown ad has played.
 */
public class AdColonyReward
{
}
