/*
 * Checks the PPM audio frame that PaperPlaneModel writes. The model produces no frame while
 * disconnected, and while connected it fills exactly 3528 bytes with two channel pulses, a closing
 * mark and a sync gap. A helper decodes the bytes into a run-length string so that pulse lengths
 * can be compared as text.
 */
package com.dalmera.paperplane;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The encoder's frame; it runs in the Robolectric sandbox that loads the library for every test. */
@RunWith(RobolectricTestRunner.class)
public class PaperPlaneModelTest {

	/**
	 * Reads one signed 16-bit little-endian sample. Each frame step is 4 bytes: side 0 is at
	 * offset 0 and side 1 at offset 2, so index 3, side 1 reads bytes 14 (low) and 15 (high).
	 */
	private static short sample(byte[] frame, int index, int side) {
		return (short) ((frame[4 * index + 2 * side + 1] << 8) | (frame[4 * index + 2 * side] & 0xFF));
	}

	/** Writes the frame's samples as L (low) and H (high), run-length coded: "18L26H...". */
	private static String runs(byte[] frame) {
		StringBuilder runs = new StringBuilder();
		int count = 0;
		for (int i = 0; i < frame.length / 4; i++) {
			// Both sides must carry the same sample.
			assertEquals(sample(frame, i, 0), sample(frame, i, 1));
			count++;
			short now = sample(frame, i, 0);
			// A run ends at the last sample or where the next sample differs. Each run must sit at
			// full scale, ±32767; negative values are written as L.
			if (i + 1 == frame.length / 4 || sample(frame, i + 1, 0) != now) {
				assertEquals(32767, Math.abs(now));
				runs.append(count).append(now < 0 ? 'L' : 'H');
				count = 0;
			}
		}
		return runs.toString();
	}

	@Test
	public void encodesOnePpmFrameOnlyWhileConnected() {
		PaperPlaneModel model = new PaperPlaneModel();
		// 3528 bytes is 882 steps of 4 bytes, the same frame length that the expected strings sum
		// to.
		byte[] buffer = new byte[3528];
		assertEquals(0, model.getMinBufferSize());
		assertEquals(0, model.encode(buffer));

		model.connect();
		assertEquals(3528, model.getMinBufferSize());
		// A buffer one byte short is refused with 0 rather than partly filled.
		assertEquals(0, model.encode(new byte[3527]));
		model.setChannel(1, 0x00);
		model.setChannel(2, 0xFF);
		assertEquals(3528, model.encode(buffer));
		// 44 samples for 0x00, 88 for 0xFF, a closing mark, then the sync gap to 882.
		assertEquals("18L26H18L70H18L" + (882 - 44 - 88 - 18) + "H", runs(buffer));

		model.setChannel(1, 0xFF);
		model.setChannel(2, 0x7F);
		model.encode(buffer);
		// 0x7F gives 44 + 127*44/255 = 44 + 21 = 65 samples, that is 18 low and 47 high. That
		// leaves a gap of 882 - 88 - 65 - 18 = 711.
		assertEquals("18L70H18L47H18L" + (882 - 88 - 65 - 18) + "H", runs(buffer));

		model.disconnect();
		assertEquals(0, model.encode(buffer));
		assertEquals(0, model.getMinBufferSize());
	}
}
