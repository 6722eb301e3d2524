package com.renrorio.travel.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host set-up: lets the framework's own ActivityGroup create the tabs' activities (see RealTabHost).
 */
@SuppressWarnings("deprecation")
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ShadowActivity {
}
