/*
 * Holds the same C2D_MESSAGE permission string as a constant, for code in this package.
 */
package com.ea.DownloadingScreen;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.ea.gp.maddenmca.permission.C2D_MESSAGE";
	}
}
