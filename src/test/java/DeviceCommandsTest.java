/*
 * Clicks the Controller's buttons with devices connected and checks the text lines each device
 * receives, from the Manual panel's keys and the Connection tab's network and series settings to
 * the 900 and 950 calibration tabs. Which tab's buttons are enabled depends on the kind of device
 * selected. Renaming a device by series replaces its entry in the client list.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

public class DeviceCommandsTest {

	@Test
	public void manualKeysAndConnectionSettingsReachTheSelectedDevice() throws Exception {
		Controller window = TestWindow.get();
		DeviceStandIn device = TestWindow.connect("CI900-21");
		TestWindow.select("CI900-21");

		// the Manual panel's buttons, in the order they stand: up, left, down, right, Enter, Stop,
		// Save, CH_IN, CH_OUT, LOOP
		List<String> keys = new ArrayList<String>();
		// Buttons are found through ChamberInBtn's parent in the order they were added, and each
		// click waits until the device has received something new.
		for (Component c : window.ChamberInBtn.getParent().getComponents()) {
			if (c instanceof JButton) {
				int before = device.received.size();
				TestWindow.click((JButton) c);
				assertTrue(TestWindow.waitFor(5000, () -> device.received.size() > before));
				// Only @setKey lines are kept; other lines that arrive in the same time are
				// ignored.
				for (String line : device.received.subList(before, device.received.size())) {
					if (line.startsWith("@setKey,")) {
						keys.add(line);
					}
				}
			}
		}
		assertEquals(Arrays.asList("@setKey,up,", "@setKey,left,", "@setKey,down,", "@setKey,right,", "@setKey,enter,",
				"@setKey,stop,", "@setKey,save,", "@setKey,chIN,", "@setKey,chOUT,", "@setKey,Loop,"), keys);

		// Connection tab: network settings, with spaces sent as $
		Container wifi = Controller.btnNewButton_2.getParent();
		List<JTextField> fields = new ArrayList<JTextField>();
		for (Component c : wifi.getComponents()) {
			// Comparing classes leaves out JPasswordField, a subclass of JTextField, so fields
			// holds only plain text boxes and fields.get(1) is the second of them.
			if (c.getClass() == JTextField.class) {
				fields.add((JTextField) c);
			}
		}
		JPasswordField passcode = TestWindow.find(wifi, JPasswordField.class);
		// invokeAndWait returns only once the text is set on the event thread, so both values are
		// in place before Save is clicked.
		EventQueue.invokeAndWait(() -> {
			fields.get(1).setText("my net");
			passcode.setText("pass word");
		});
		TestWindow.click(TestWindow.button(wifi, "Save to Device"));
		// Each space becomes $ and each value ends with a comma, so "my net" is sent as my$net.
		assertTrue(TestWindow.received(device, "@setNW,my$net,pass$word,"));

		EventQueue.invokeAndWait(() -> {
			Controller.spinner_5.setValue(14);
			Controller.spinner_6.setValue(27);
		});
		TestWindow.click(TestWindow.button(wifi, "Set Series"));
		// Spinners 14 and 27 make the series 14027, with 27 padded to three digits, and the device
		// is then listed as CI900-14027.
		assertTrue(TestWindow.received(device, "@set series $14027$"));
		assertTrue(Controller.list_model_clients.contains("CI900-14027"));
		assertFalse(Controller.list_model_clients.contains("CI900-21"));
		// the renamed device can be selected again after another one
		DeviceStandIn other = TestWindow.connect("F950-21");
		// Selecting another device and then the renamed one shows that selection follows the new
		// name, checked against selectingClient.
		TestWindow.select("F950-21");
		TestWindow.select("CI900-14027");
		assertSame(TestWindow.client("CI900-14027"), window.selectingClient);
		TestWindow.leave(other);

		// With nothing selected, Save only writes a message to the text area.
		EventQueue.invokeAndWait(() -> Controller.list.clearSelection());
		TestWindow.click(TestWindow.button(wifi, "Save to Device"));
		assertTrue(Controller.textArea.getText().endsWith(": No device selected!\n"));
		TestWindow.leave(device);
		// The renamed entry leaves the list once its device disconnects.
		assertTrue(TestWindow.waitFor(5000, () -> !Controller.list_model_clients.contains("CI900-14027")));
	}

	@Test
	public void calibrationTabsSendTheirCommands() throws Exception {
		Controller window = TestWindow.get();
		DeviceStandIn ci900 = TestWindow.connect("CI900-22");
		DeviceStandIn f950 = TestWindow.connect("F950-22", "flow_unit=0.25");

		// 900 tab, enabled for a CI900
		TestWindow.select("CI900-22");
		// The checks after each select show the 900 tab's buttons enabled for a CI900 and the 950
		// tab's for an F950.
		assertTrue(window.button_5.isEnabled());
		TestWindow.click(window.button_5);
		assertTrue(TestWindow.received(ci900, "@set span_auto co2_hires $1000$"));
		TestWindow.click(window.button_2);
		assertTrue(TestWindow.received(ci900, "@set span_auto c2h4_lores $10$"));
		TestWindow.click(TestWindow.button(window.tabbedPane_1, "Zero All"));
		assertTrue(TestWindow.received(ci900, "@set zero_all_auto"));
		assertFalse(window.btnSetZeroes.isEnabled());

		// 950 tab: selecting an F950 asks for its parameters, whose flow unit fills the spinner
		TestWindow.select("F950-22");
		// The flow unit 0.25 reaches spinner_1 only after the reply to @get param_csv, hence the
		// wait; the value compares as a Float.
		assertTrue(TestWindow.received(f950, "@get param_csv"));
		assertTrue(TestWindow.waitFor(5000, () -> Float.valueOf(0.25f).equals(Controller.spinner_1.getValue())));
		assertTrue(window.btnSetZeroes.isEnabled());
		assertFalse(window.button_5.isEnabled());
		TestWindow.click(window.btnSetZeroes, window.btnSetSpan1, window.btnSetSpan2);
		assertTrue(TestWindow.received(f950, "@set zero_auto"));
		assertTrue(TestWindow.received(f950, "@set span_auto co2 $20.0$"));
		assertTrue(TestWindow.received(f950, "@set span_auto c2h4 $20.0$"));
		TestWindow.leave(ci900, f950);
	}
}
