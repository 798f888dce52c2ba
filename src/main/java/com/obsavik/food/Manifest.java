/*
 * Holds one custom permission name as the constant Manifest.permission.C2D_MESSAGE.
 */
package com.obsavik.food;

public final class Manifest {
		public static final class permission
		{
			public static final String C2D_MESSAGE="com.obsavik.food.permission.C2D_MESSAGE";
		}
	}
