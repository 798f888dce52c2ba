package com.amazonaws.regions;

/**
 * Stand-in for the cloud SDK's regions; the game names only this one.
 */
public enum Regions
{
	US_EAST_1
}
