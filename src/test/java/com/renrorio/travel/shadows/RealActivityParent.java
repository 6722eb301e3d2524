/*
 * Replaces the Activity shadow's getParent so that the answer comes from the framework's own
 * field.
 */
package com.renrorio.travel.shadows;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host set-up: Robolectric's Activity shadow answers getParent from a field of its own, so an
 * activity that the framework's LocalActivityManager starts as a tab's content would see no
 * parent; this one answers the parent the framework attached.
 */
@Implements(Activity.class)
public class RealActivityParent extends ShadowActivity {

	@Implementation
	@Override
	protected Activity getParent() {
		// Reads the private mParent of the real activity by reflection; it stays null unless the
		// framework attached a parent.
		return ReflectionHelpers.getField(realActivity, "mParent");
	}
}
