/*
 * Asks the package manager for the launcher intent and follows it to the main menu. It then prints
 * the header title and each menu row's text, one per line. It asserts nothing, so it passes
 * whenever the launcher screen starts.
 */
package com.android.soundcloud;

import static com.android.soundcloud.Host.app;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.data.MainMenuListItem;
import com.zalnetix.soundcloud.premium.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, with the stand-in server running, and prints what its launcher
 * screen shows. Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.startServer();
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		MainMenuActivity menu = Host.follow(launcher);
		System.out.println("== " + ((TextView) menu.findViewById(R.id.header_title)).getText() + " ==");
		ListAdapter rows = menu.getListView().getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Every adapter entry is cast to a menu item, so any other row type on the launcher
			// screen would fail the run.
			System.out.println("  " + ((MainMenuListItem) rows.getItem(i)).getText());
		}
	}
}
