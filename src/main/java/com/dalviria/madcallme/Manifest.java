/*
 * Holds the custom C2D_MESSAGE permission string as a constant.
 */
package com.dalviria.madcallme;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.gallanex.gcm.C2D_MESSAGE";
	}
}
