package zff.widget.stickview;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.valtenex.paperplane.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Unit-tests StickView on its own. getAngle returns degrees from 0 to 360, counter-clockwise from
 * the positive x axis, with y taken as given. A stick built from null layout attributes can lay
 * out and draw. Dragging past the edge puts the stick on its circle at radius getStickMoveMax, and
 * both release and cancel return progress to zero. With default limits, full deflection reads as
 * 100.
 */
@RunWith(RobolectricTestRunner.class)
public class StickViewTest {

	@Test
	public void getAngleCoversEachQuadrantAndAxis() {
		StickView stick = new StickView(RuntimeEnvironment.getApplication(), null);
		// The first pair is the origin and the second the point; the angle of (1, 1) from (0, 0)
		// is 45.
		assertEquals(45f, stick.getAngle(0, 0, 1, 1), 0);
		assertEquals(135f, stick.getAngle(0, 0, -1, 1), 0);
		assertEquals(225f, stick.getAngle(0, 0, -1, -1), 0);
		assertEquals(315f, stick.getAngle(0, 0, 1, -1), 0);
		assertEquals(90f, stick.getAngle(0, 0, 0, 1), 0);
		assertEquals(270f, stick.getAngle(0, 0, 0, -1), 0);
		// A point straight left of the origin, (5, 10) from (10, 10), gives 180.
		assertEquals(180f, stick.getAngle(10, 10, 5, 10), 0);
	}

	@Test
	public void stickFromLayoutAttributesDraws() {
		StickView stick = new StickView(RuntimeEnvironment.getApplication(), null);
		stick.layout(0, 0, 300, 300);
		// Passes if drawing with the drawables from null attributes raises no exception.
		stick.draw(new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void dragBeyondTheCircleIsClampedOntoIt() {
		StickView stick = new StickView(RuntimeEnvironment.getApplication(),
				R.drawable.stick_foreground, R.drawable.dial_plate);
		final int[] progress = new int[2];
		stick.setOnStickChangeProgressListener((x, y) -> {
			progress[0] = x;
			progress[1] = y;
		});
		// A 300 by 300 layout puts the centre at (150, 150), where every drag starts.
		stick.layout(0, 0, 300, 300);
		float radius = stick.getStickMoveMax();
		long now = SystemClock.uptimeMillis();

		stick.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 150, 0));
		// Three radii to the right is clamped onto the circle: x progress is the full 100 and y
		// stays 0.
		stick.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 150 + 3 * radius, 150, 0));
		assertEquals(100, progress[0]);
		assertEquals(0, progress[1]);

		stick.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(0, progress[0]);
		assertEquals(0, progress[1]);

		// Screen Y grows downward: up and to the left lands on the circle at 135 degrees.
		stick.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 150, 0));
		stick.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE,
				150 - 3 * radius, 150 - 3 * radius, 0));
		// The drag is at 45 degrees to each axis, so each part is 100 * cos 45 = 70.7, truncated
		// to 70. The tolerance of 1 allows rounding either way.
		int diagonal = (int) (100 * Math.cos(Math.toRadians(45)));
		assertEquals(-diagonal, progress[0], 1);
		// Progress y is positive for an upward screen drag.
		assertEquals(diagonal, progress[1], 1);

		// A parent taking the gesture over recentres the stick like a release.
		stick.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		assertEquals(0, progress[0]);
		assertEquals(0, progress[1]);
	}
}
