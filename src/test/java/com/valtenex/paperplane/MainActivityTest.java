/*
 * Drives MainActivity through Robolectric to check its screen. On launch it shows the dial
 * fragment, a laid-out seekbar and the options menu. The back key asks before finishing. The
 * mode-switch button swaps the dial and stick fragments and changes its own icon. Each test starts
 * from a freshly set-up activity, so none depends on another's state.
 */
package com.valtenex.paperplane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valtenex.paperplane.fragment.DialPlateFragment;
import com.valtenex.paperplane.fragment.StrokeControllFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import zff.widget.stickview.StickView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launchShowsDialSeekbarAndMenu() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.dial_plate_container)
				instanceof DialPlateFragment);
		View seekbar = activity.findViewById(R.id.my_vertical_seekbar);
		// A non-zero size shows the seekbar has gone through layout, not only inflation.
		assertTrue(seekbar.getWidth() > 0 && seekbar.getHeight() > 0);
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
	}

	@Test
	public void backKeyAsksBeforeExit() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);

		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.main_dialog_title_alert),
				shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.main_dialog_message_exit),
				shadowOf(dialog).getMessage().toString());
		// The negative button only dismisses the dialog; the activity keeps running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		// A new back press builds a new dialog, so it is fetched again before the positive button
		// is clicked.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void modeSwitchSwapsDialAndStick() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		ImageView modeSwitch = (ImageView) activity.findViewById(R.id.imgbut_mode_switch);

		modeSwitch.performClick();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.dial_plate_container)
				instanceof StrokeControllFragment);
		// StrokeControllFragment adds its StickView as the first child of this layout.
		StickView stick = (StickView) ((ViewGroup) activity.findViewById(R.id.stroke_controll_layout))
				.getChildAt(0);
		// A positive stick move max shows the stick has been measured, so touches on it would map
		// to progress.
		assertTrue(stick.getWidth() > 0 && stick.getStickMoveMax() > 0);
		// imageOf gives the resource id the button's drawable was created from, which lets the
		// icon be compared by id.
		assertEquals(R.drawable.mode_switch_v, PlaneAudioTest.imageOf(modeSwitch));

		modeSwitch.performClick();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.dial_plate_container)
				instanceof DialPlateFragment);
		assertEquals(R.drawable.mode_swith_earth, PlaneAudioTest.imageOf(modeSwitch));
	}
}
