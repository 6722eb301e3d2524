package com.renrorio.travel.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Host set-up: lets the framework's own TabHost.TabSpec run (see RealTabHost).
 */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
