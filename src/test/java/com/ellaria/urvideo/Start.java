/*
 * Walks the app's launch chain and prints what the home screen shows. Starting from the launcher
 * intent, it resolves and builds each activity, then waits until that activity either starts
 * another one or hides its progress bar. The next started intent drives the next round, and the
 * loop ends when none was started. The last activity is read as a TabActivity, and each tab's
 * content is printed as expandable groups and children or as plain list rows.
 */
package com.ellaria.urvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric, its host here, against the site stand-in: the launcher
 * activity of the manifest, then each activity the app starts, until the home screen has loaded;
 * then it prints what the home shows. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = null;
		while (intent != null) {
			// setPackage limits resolution to this app's launcher activity.
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			System.out.println("start " + info.activityInfo.name);
			Activity screen = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent)
					.setup().get();
			View bar = screen.findViewById(R.id.ProgressBar01);
			// A screen with no ProgressBar01, such as the splash, can end the wait only by
			// starting another activity.
			Screens.await(() -> shadowOf(screen).peekNextStartedActivity() != null
					|| (bar != null && bar.getVisibility() == View.GONE));
			intent = shadowOf(screen).getNextStartedActivity();
			activity = screen;
		}
		// The cast fails unless the last screen in the chain is a TabActivity.
		TabHost tabs = ((TabActivity) activity).getTabHost();
		for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
			tabs.setCurrentTab(i);
			System.out.println("[" + ((TextView) tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title)).getText() + "]");
			View content = tabs.getCurrentView();
			if (content instanceof ExpandableListView) {
				ExpandableListAdapter groups = ((ExpandableListView) content).getExpandableListAdapter();
				for (int g = 0; g < groups.getGroupCount(); g++) {
					System.out.println("  " + groups.getGroup(g));
					for (int c = 0; c < groups.getChildrenCount(g); c++) {
						View child = groups.getChildView(g, c, false, null, (ExpandableListView) content);
						System.out.println("    " + ((TextView) child.findViewById(R.id.textview1)).getText());
					}
				}
			} else if (content instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) content;
				for (int r = 0; r < list.getAdapter().getCount(); r++) {
					// The row map is copied so that replacing values leaves the adapter's data
					// alone; Integer values are taken as resource ids and printed by their entry
					// names.
					Map<String, Object> row = new HashMap<>((Map<String, Object>) list.getAdapter().getItem(r));
					row.replaceAll((key, value) -> value instanceof Integer
							? tabs.getResources().getResourceEntryName((Integer) value) : value);
					System.out.println("  " + row);
				}
			}
		}
	}
}
