/*
 * Test-side listener for every AudioTrack write in the Robolectric sandbox. It keeps the newest
 * frame and measures the two PPM channel lengths in it. Writes arrive on the audio writer thread
 * and tests read on their own thread, so the shared fields are volatile and await copies the frame
 * to a local before measuring it. The hold latch lets a test stall one write in the middle, to see
 * whether the track is released under it.
 */
package com.valtenex.paperplane;

import static org.junit.Assert.fail;

import android.media.AudioFormat;
import android.media.AudioTrack;

import java.util.concurrent.CountDownLatch;

import org.robolectric.shadows.ShadowAudioTrack;

/** Keeps the last non-empty buffer written to an AudioTrack and reads the PPM channels from it. */
final class AudioProbe implements ShadowAudioTrack.OnAudioDataWrittenListener {
	interface Check {
		boolean holds(int orientationSamples, int energySamples);
	}

	volatile AudioTrack track;
	private volatile byte[] frame;
	/** When set, the next write counts it down, sleeps 300 ms, notes a release, then counts again. */
	volatile CountDownLatch hold;
	volatile boolean releasedDuringWrite;

	@Override
	public void onAudioDataWritten(AudioTrack audioTrack, byte[] audioData, AudioFormat format) {
		track = audioTrack;
		if (audioData.length > 0) {
			// Empty writes are ignored, so await always measures a real frame.
			frame = audioData;
		}
		CountDownLatch latch = hold;
		// A count of 2 picks out the first write after hold is set. That write drops the count to
		// 1 to signal that it has started, and later to 0, so later writes skip this block.
		if (latch != null && latch.getCount() == 2) {
			latch.countDown();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			releasedDuringWrite = audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED;
			latch.countDown();
		}
	}

	/** Samples from the start of one channel's mark to the next for value 0x00-0xFF. */
	static int samples(int value) {
		// Integer division maps 0x00 to 44, 0x7F to 65 and 0xFF to 88.
		return 44 + value * 44 / 255;
	}

	/** The lengths of channel 1 and 2 in a frame: the distances between its low marks' starts. */
	static int[] channels(byte[] frame) {
		int[] starts = new int[3];
		int found = 0;
		boolean wasLow = false;
		// Reads side 0 only. A start is a low sample that follows a non-low one, so each mark
		// counts once; the frame opens with a mark, so starts[0] is normally 0.
		for (int i = 0; i < frame.length / 4 && found < 3; i++) {
			boolean low = (short) ((frame[4 * i + 1] << 8) | (frame[4 * i] & 0xFF)) < 0;
			if (low && !wasLow) {
				starts[found++] = i;
			}
			wasLow = low;
		}
		// The first gap is channel 1 and the second is channel 2.
		return new int[] { starts[1] - starts[0], starts[2] - starts[1] };
	}

	/** Waits for the writer to stream a frame whose channels pass the check. */
	void await(Check check) throws InterruptedException {
		// Polls every 20 ms for up to 5 s. The failure message shows the last measured lengths.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			byte[] last = frame;
			if (last != null) {
				int[] channels = channels(last);
				if (check.holds(channels[0], channels[1])) {
					return;
				}
			}
			Thread.sleep(20);
		}
		fail("no frame passed the check; last: "
				+ (frame == null ? "none" : java.util.Arrays.toString(channels(frame))));
	}

	void await(int orientation, int energy) throws InterruptedException {
		// Channel 1 carries orientation and channel 2 carries energy.
		await((orientationSamples, energySamples) ->
				orientationSamples == samples(orientation) && energySamples == samples(energy));
	}
}
