package com.fenrivio.game1110;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rage meter's fill per match size, and the half-open hit box of Bounds. */
public class MeterTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	public static class Rage implements Runnable {
		public void run() {
			Play.start();
			ProgressBar.loadKillImage();
			ProgressBar meter = new ProgressBar(true);
			meter.add(6); // 8 cells
			meter.add(2); // 9
			assertFalse(meter.isFull());
			meter.add(3); // 11, held at 10
			assertTrue(meter.isFull());
			meter.setValue(0);
			meter.add(7); // a line of 7 or more fills it at once
			assertTrue(meter.isFull());
		}
	}

	@Test
	public void rageFillsByTheSizeOfTheMatch() throws Throwable {
		Phone.run(home.getRoot(), Rage.class);
	}

	@Test
	public void boundsHoldTheirLeftAndTopEdgeButNotTheOthers() {
		Bounds box = new Bounds(10, 20, 5, 5);
		assertTrue(box.contains(10, 20) && box.contains(14, 24));
		assertFalse(box.contains(15, 20) || box.contains(10, 25) || box.contains(9, 20));
	}
}
