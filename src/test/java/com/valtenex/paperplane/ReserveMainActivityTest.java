/*
 * Starts ReserveMainActivity through Robolectric. It checks that its vertical seekbar has gone
 * through layout with a non-zero size and that its options menu has a Settings item.
 */
package com.valtenex.paperplane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ReserveMainActivityTest {

	@Test
	public void reserveScreenShowsSeekbarAndMenu() {
		ReserveMainActivity activity = Robolectric.setupActivity(ReserveMainActivity.class);

		View seekbar = activity.findViewById(R.id.my_vertical_seekbar);
		assertTrue(seekbar.getWidth() > 0 && seekbar.getHeight() > 0);
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
	}
}
