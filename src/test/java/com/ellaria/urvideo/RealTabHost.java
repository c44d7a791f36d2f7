package com.ellaria.urvideo;

import android.app.TabActivity;
import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting, not app code: Robolectric's own TabActivity, TabHost and TabSpec shadows hand out a
 * TabHost of their own and keep tabs in a list, with no indicator views in the TabWidget, which
 * the app colours. These shadows implement nothing, so the real classes run as on a device. Named
 * in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}
}
