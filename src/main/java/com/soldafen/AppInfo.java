/*
 * Holds the version number that parseAppInfo reads from the client config.
 */
package com.soldafen;

final class AppInfo {
	int versionCode;
}
