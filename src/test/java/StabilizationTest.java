import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.event.FocusEvent;

import org.junit.jupiter.api.Test;

public class StabilizationTest {

	@Test
	public void pairedStabilizerSwitchesStabilizationAndIsShown() throws Exception {
		Controller window = TestWindow.get();
		Controller.spinner.setValue(1);
		DeviceStandIn analyser = TestWindow.connect("CI900-51", "c2h4=1.0");
		DeviceStandIn stabilizer = TestWindow.connect("STAB-51");
		TestWindow.select("CI900-51");

		// the Stabilization tab: its list fills when it gains focus, then Pair Stabilizer
		EventQueue.invokeAndWait(() -> {
			// Each focus listener is called by hand, since the test never moves real keyboard
			// focus to the combo box.
			for (java.awt.event.FocusListener listener : Controller.comboBox_1.getFocusListeners()) {
				listener.focusGained(new FocusEvent(Controller.comboBox_1, FocusEvent.FOCUS_GAINED));
			}
			Controller.comboBox_1.setSelectedItem("STAB-51-WIFI-Thread");
		});
		// Only one item is listed: the analyser itself is not offered as a stabilizer.
		assertEquals(1, Controller.comboBox_1.getItemCount());
		TestWindow.click(TestWindow.button(Controller.comboBox_1.getParent(), "Pair Stabilizer"));
		ControllerClient client = TestWindow.client("CI900-51");
		assertEquals("STAB-51", client.stabilization.stabilizer.cclient.deviceID);

		// offset below 2100000, state 0, count above 600: stabilization goes on
		analyser.readings.put("gain", "1.5");
		analyser.readings.put("offset", "2000000");
		analyser.readings.put("state", "0");
		analyser.readings.put("count", "700");
		assertTrue(TestWindow.received(analyser, "@setParam stabstate $1$"));
		// the readings of such a line still reach the board
		analyser.readings.put("c2h4", "2.0");
		assertTrue(TestWindow.waitFor(5000, () -> client.board.c2h4_sensor.measurement == 2.0f));
		assertTrue(TestWindow.received(stabilizer, "@setOutput CI900-51"));
		// The count is shown as a duration: 700 seconds is 11 minutes and 40 seconds, giving
		// 00:11:40.
		assertTrue(TestWindow.waitFor(5000, () -> window.stab_count.getText().equals("Duration: 00:11:40")));
		assertEquals("C2H4 Gain 1.5", window.GainValue.getText());
		assertEquals("C2H4 Offset 2000000.0", window.OffsetValue.getText());
		assertEquals("State: 0", window.StateValue.getText());
		// The chart series is keyed by the analyser's ID, and its first point holds the gain, 1.5.
		assertTrue(TestWindow.waitFor(5000, () -> Controller.stab_charts.dataset.getSeriesIndex("CI900-51") >= 0
				&& Controller.stab_charts.dataset.getSeries("CI900-51").getY(0).floatValue() == 1.5f));

		TestWindow.click(TestWindow.button(Controller.comboBox_1.getParent(), "set Interval"));
		assertTrue(TestWindow.received(analyser, "@set stab Param cycle_time $45$"));

		// once the stabilizer has left, a stabilizing analyser is switched off
		TestWindow.leave(stabilizer);
		assertTrue(TestWindow.waitFor(5000, () -> client.stabilization.stabilizer == null));
		// With state now 1, a later data line from the analyser brings the switch-off command.
		analyser.readings.put("state", "1");
		assertTrue(TestWindow.received(analyser, "@setParam stabstate $0$"));
		TestWindow.leave(analyser);
	}
}
