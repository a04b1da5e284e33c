/*
 * Holds the cloud-to-device message permission name as a constant.
 */
package com.taltatia.mortar;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.taltatia.jetpackjoyride.permission.C2D_MESSAGE";
	}
}
