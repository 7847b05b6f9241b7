/*
 * Holds one global debug switch, which is off by default.
 */
package com.soldafen;

final class DebugFlags {
	static boolean isDebug = false;
}
