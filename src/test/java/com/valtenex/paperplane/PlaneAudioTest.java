/*
 * Checks the PPM frames that MainActivity streams to the audio output, as AudioProbe measures
 * them. Before each test, a fake accelerometer and the probe are registered before the activity is
 * built, so they exist from the first callback and the first write. Each test starts with bind
 * already clicked, so a track is streaming. Inputs (tilt, seekbar drag, route calls, stick drags)
 * are driven and then awaited as channel lengths. After each test the activity is stopped and the
 * probe is removed from ShadowAudioTrack's listener list, so it does not carry over to later
 * tests.
 */
package com.valtenex.paperplane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** What reaches the audio output, each case from MainActivity's start with the bind on. */
@RunWith(RobolectricTestRunner.class)
public class PlaneAudioTest {
	private final AudioProbe probe = new AudioProbe();
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ImageView bind;
	private Sensor accelerometer;
	private ShadowSensorManager sensors;

	@Before
	public void startAndBind() {
		sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		ShadowAudioTrack.addAudioDataListener(probe);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		bind = (ImageView) activity.findViewById(R.id.imgbut_bind);
		bind.performClick();
	}

	@After
	public void stop() {
		controller.pause().stop();
		ShadowAudioTrack.removeAudioDataListener(probe);
	}

	private void tilt(float y) {
		// Gravity mostly on z and the tilt on y. A y of 0 reads as level and gives orientation
		// 0x7F.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 0, y, 9.8f }).build());
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same and meta state is 0. The event goes through
		// dispatchTouchEvent, so the view's normal touch path handles it.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	static int imageOf(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void bindStreamsFramesAndUnbindReleasesTrack() throws Exception {
		// bind_red shows the streaming state and bind_green the unbound one.
		assertEquals(R.drawable.bind_red, imageOf(bind));
		tilt(0);
		probe.await(0x7F, 0x00);
		AudioTrack track = probe.track;
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());

		bind.performClick();
		assertEquals(R.drawable.bind_green, imageOf(bind));
		// Unbinding releases the track: its state goes back to STATE_UNINITIALIZED rather than
		// only stopping.
		assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());

		// A second bind builds and plays a new track; stopping the activity unbinds it too.
		bind.performClick();
		assertEquals(R.drawable.bind_red, imageOf(bind));
		AudioTrack first = track;
		// Waits up to 5 s (250 × 20 ms) for a write from a track other than the released one.
		for (int i = 0; i < 250 && probe.track == first; i++) {
			Thread.sleep(20);
		}
		track = probe.track;
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
		// Stopping the activity unbinds as a second click would: the icon turns green and the
		// track is released.
		controller.pause().stop();
		assertEquals(R.drawable.bind_green, imageOf(bind));
		assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
	}

	@Test
	public void unbindWaitsForTheWriteInProgress() throws Exception {
		// Count 2 makes the probe stall the next write for 300 ms, with counts before and after
		// the stall.
		CountDownLatch hold = new CountDownLatch(2);
		probe.hold = hold;
		// Waits until a write has entered the stall, so the unbind click below lands while that
		// write is still running.
		for (int i = 0; i < 1000 && hold.getCount() == 2; i++) {
			Thread.sleep(5);
		}
		bind.performClick();
		assertTrue(hold.await(5, TimeUnit.SECONDS));
		// The track was not released during the 300 ms the write was blocked, so unbinding waited
		// for the write to finish.
		assertFalse(probe.releasedDuringWrite);
	}

	@Test
	public void throttleDragSetsEnergy() throws Exception {
		View seekbar = activity.findViewById(R.id.my_vertical_seekbar);
		// From the bottom of the seekbar to y 0 sets the throttle to full, which streams as energy
		// 254.
		touch(seekbar, MotionEvent.ACTION_DOWN, 10, seekbar.getHeight());
		touch(seekbar, MotionEvent.ACTION_MOVE, 10, 0);
		probe.await(0x7F, 254);

		int thumbHeight = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.seekbar_thumb).getHeight();
		// The thumb's travel is the height minus the thumb's height, so the middle of that travel
		// gives energy 127.
		touch(seekbar, MotionEvent.ACTION_MOVE, 10, (seekbar.getHeight() - thumbHeight) / 2f);
		probe.await(0x7F, 127);
	}

	@Test
	public void tiltSetsOrientation() throws Exception {
		tilt(5.0f);
		// A y tilt of 5 on the accelerometer streams as orientation 190.
		probe.await(190, 0x00);
	}

	@Test
	public void routeCallSetsBothChannels() throws Exception {
		// onChangeRoute takes energy first and orientation second: (200, 30) streams orientation
		// 30 and energy 200.
		activity.onChangeRoute(200, 30);
		probe.await(30, 200);
		activity.onChangeEnergy(100);
		activity.onChangeOrientation(240);
		probe.await(240, 100);
	}

	@Test
	public void stickSteersOrientation() throws Exception {
		activity.findViewById(R.id.imgbut_mode_switch).performClick();
		View stick = ((ViewGroup) activity.findViewById(R.id.stroke_controll_layout)).getChildAt(0);
		// Touches start at the stick's centre, and moves go a full width away so they pass its
		// travel limit.
		float x = stick.getWidth() / 2f;
		float y = stick.getHeight() / 2f;

		touch(stick, MotionEvent.ACTION_DOWN, x, y);
		touch(stick, MotionEvent.ACTION_MOVE, x + stick.getWidth(), y);
		// Only the direction is checked: right lengthens channel 1 beyond the 127 length (65
		// samples), and left shortens it.
		probe.await((orientation, energy) -> orientation > AudioProbe.samples(127));
		touch(stick, MotionEvent.ACTION_MOVE, x - stick.getWidth(), y);
		probe.await((orientation, energy) -> orientation < AudioProbe.samples(127));
		touch(stick, MotionEvent.ACTION_UP, x - stick.getWidth(), y);
		// Letting go recentres the stick, so orientation returns to 127; the stick never changes
		// energy, which stays 0.
		probe.await(127, 0x00);
	}
}
