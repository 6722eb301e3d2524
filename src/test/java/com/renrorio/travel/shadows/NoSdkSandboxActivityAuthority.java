/*
 * Shadows a hidden platform class by name, with isInAndroidSdk false since it is not in the public
 * SDK, and answers every intent as not being a sandbox activity.
 */
package com.renrorio.travel.shadows;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host set-up: API 35's ActivityThread asks this while launching a tab's activity, and Robolectric's
 * package manager cannot answer; no activity of this app is an SDK sandbox activity.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class NoSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
