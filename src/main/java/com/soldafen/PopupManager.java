/*
 * Holds one global promotion switch, which is off by default.
 */
package com.soldafen;

public final class PopupManager {
	public static boolean isPromoEnabled = false;
}
