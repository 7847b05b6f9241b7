package com.soldafen;

final class DebugFlags {
	static boolean isNsdLisTcd = false;
}
