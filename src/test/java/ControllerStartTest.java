/*
 * Opens the shared Controller window and checks its title and its two tabs, then shows that
 * window.timer still runs a task scheduled with delay 0 after the first HID scan.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

public class ControllerStartTest {

	@Test
	public void windowStartsAndItsInfoTimerSurvivesTheHidScan() throws Exception {
		Controller window = TestWindow.get();
		assertEquals("Controller v1.23", TestWindow.frame.getTitle());
		assertTrue(TestWindow.frame.isShowing());
		JTabbedPane tabs = TestWindow.find(TestWindow.frame, JTabbedPane.class);
		assertEquals(2, tabs.getTabCount());
		assertEquals("Monitor", tabs.getTitleAt(0));
		assertEquals("Calibration", tabs.getTitleAt(1));

		// the first HID scan runs 2 s after the start; a timer whose thread died refuses new tasks
		Thread.sleep(2500);
		CountDownLatch ran = new CountDownLatch(1);
		// A live timer runs this task at once; await returns false if the latch has not counted
		// down within five seconds.
		window.timer.schedule(new TimerTask() {
			public void run() {
				ran.countDown();
			}
		}, 0);
		assertTrue(ran.await(5, TimeUnit.SECONDS));
	}
}
