/*
 * Exposes one permission name, C2D_MESSAGE, as a constant string for code in this package.
 */
package com.android.vending.expansion.downloader;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.ea.gp.maddenmca.permission.C2D_MESSAGE";
	}
}
