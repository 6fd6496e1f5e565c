/*
 * Drives whole calibration and verification runs through the shared Controller window. Each test
 * sets spinners and check boxes, connects DeviceStandIn devices by ID with their readings, and
 * clicks a Start button on the Swing event thread. It then answers the dialogs in the order they
 * appear and checks the results table, the report, the button text and the commands each device
 * received. Controller's settings are static and outlive a test, so several tests set back what
 * they changed. commands reduces a device's received lines to distinct commands in order of first
 * arrival.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

public class AutomaticRunTest {

	@Test
	public void f950VerificationFillsTheTableAndTheReport() throws Exception {
		Controller window = TestWindow.get();
		// These settings are static fields of Controller, so values set here carry into later
		// tests in the same run.
		Controller.spinner.setValue(1);
		Controller.spinner_gas_duration.setValue(0);
		Controller.cbver950_rh.setSelected(false);
		// Readings are given after the ID as name=value strings.
		DeviceStandIn calibrator = TestWindow.connect("CALI-41", "rh=50", "t=25", "flow=80");
		// C2H4 and O2 within 5 % of 10 ppm and 20.9 %, CO2 6 % against a 5 % standard
		DeviceStandIn device = TestWindow.connect("F950-41", "c2h4=10.2", "co2=6.0", "o2=20.9", "flow=250");
		// The pause leaves time for both connections to be taken up before the button is clicked.
		Thread.sleep(1500);

		// The click is queued on the event thread rather than made here, because a modal dialog
		// would block the caller while this thread must stay free to answer it.
		EventQueue.invokeLater(() -> Controller.bt_950ver.doClick(0));
		// The dialogs come in a fixed order: the selected devices, the start notice, the
		// connection instruction and, after the run, the completion message.
		assertEquals("Selecting Calibrator:\n- CALI-41\nSelecting 950 devices:\n- F950-41", TestWindow.answerDialog(5000));
		assertTrue(TestWindow.answerDialog(5000).startsWith("Starting Verification on 1 Device(s)"));
		assertEquals("Connect Calibrator output to Device input\n", TestWindow.answerDialog(5000));
		assertEquals("VERIFICATION COMPLETED!", TestWindow.answerDialog(90000));

		TableModel table = window.verification_table.getModel();
		assertEquals(1, table.getRowCount());
		String[] row = new String[7];
		for (int i = 0; i < 7; i++) {
			row[i] = (String) table.getValueAt(0, i);
		}
		// The first cell is the number after the dash in F950-41. C2H4 10.2 against 10 is 2 % off
		// and passes, while CO2 6.0 against 5 is 20 % off and gives the one Fail.
		assertEquals(Arrays.asList("41", "N/A", "Pass", "Fail", "N/A", "Pass", "N/A"), Arrays.asList(row));
		// The report is looked for in user.home under a fixed name.
		String report = new String(Files.readAllBytes(Paths.get(System.getProperty("user.home"), "Gases_Verification_Report_950.txt")));
		assertTrue(report.contains("Calibrator: CALI-41"));
		// (?s) lets .* cross line breaks so the row is found anywhere, and " +" allows any column
		// padding.
		assertTrue(report.matches("(?s).*C2H4 +10ppm +10\\.2 +Pass.*"));
		assertTrue(report.matches("(?s).*CO2 +5pct +6\\.00 +Fail.*"));
		// containsAll ignores order and repeats, so this shows only that each gas input, the
		// output and both auto_cal switches reached the calibrator.
		assertTrue(calibrator.received.containsAll(Arrays.asList("@set auto_cal on", "@set input gas1", "@set input gas2",
				"@set input gas3", "@set output on", "@set auto_cal off")));
		// The button text returning to Start shows the run has ended.
		assertEquals("Start", Controller.bt_950ver.getText());
		TestWindow.leave(device, calibrator);
	}

	@Test
	public void ci900CalibrationBeginsItsZeroPhaseAndStopHaltsIt() throws Exception {
		TestWindow.get();
		Controller.spinner.setValue(1);
		DeviceStandIn calibrator = TestWindow.connect("CALI-42", "rh=50", "t=25", "flow=80");
		DeviceStandIn device = TestWindow.connect("CI900-42", "c2h4=1.0", "co2=400", "o2=20.9");
		Thread.sleep(1500);

		EventQueue.invokeLater(() -> Controller.btnStart.doClick(0));
		assertEquals("Selecting Calibrator:\n- CALI-42\nSelecting 900 devices:\n- CI900-42", TestWindow.answerDialog(5000));
		assertTrue(TestWindow.answerDialog(5000).startsWith("Starting Calibration on 1 Device(s)"));
		assertEquals("Connect Calibrator output to Device input\n", TestWindow.answerDialog(5000));
		// the C2H4 zero: device keys set, calibrator output off, the device's loop closed
		assertTrue(TestWindow.waitFor(20000, () -> device.loop.equals("CLOSED")));
		// Because commands keeps whole lists, these exact matches also show that no gas input has
		// been selected yet.
		assertEquals(Arrays.asList("@set auto_cal on", "@set output off"), commands(calibrator));
		assertEquals(Arrays.asList("@set autosave", "@setKey,hires,", "@setKey,hi_lo,", "@setKey,Loop,"), commands(device));
		assertEquals("Stop", Controller.btnStart.getText());

		// A second click on the same button, now labelled Stop, halts the run before any gas
		// phase.
		EventQueue.invokeLater(() -> Controller.btnStart.doClick(0));
		assertEquals("CALIBRATION COMPLETED!", TestWindow.answerDialog(30000));
		assertEquals("Start", Controller.btnStart.getText());
		assertTrue(calibrator.received.contains("@set auto_cal off"));
		assertFalse(calibrator.received.contains("@set input gas1"));
		TestWindow.leave(device, calibrator);
	}

	@Test
	public void aDeviceThatDropsHaltsTheVerificationAndResumesItWhenBack() throws Exception {
		TestWindow.get();
		Controller.spinner.setValue(1);
		Controller.spinner_gas_duration.setValue(1);
		Controller.cbver950_rh.setSelected(false);
		Controller.cbver950_co2.setSelected(false);
		Controller.cbver950_o2.setSelected(false);
		DeviceStandIn calibrator = TestWindow.connect("CALI-43", "rh=50", "t=25", "flow=80");
		DeviceStandIn device = TestWindow.connect("F950-43", "c2h4=10.0");
		Thread.sleep(1500);
		EventQueue.invokeLater(() -> Controller.bt_950ver.doClick(0));
		// The three opening dialogs are answered without checking their text.
		for (int i = 0; i < 3; i++) {
			TestWindow.answerDialog(5000);
		}
		// Waiting for gas1 makes the device drop out in the middle of the run.
		assertTrue(TestWindow.received(calibrator, "@set input gas1"));

		// Only the device leaves; the calibrator stays connected while the run is expected to show
		// HALTED.
		TestWindow.leave(device);
		assertTrue(TestWindow.waitFor(10000, () -> Controller.progress_label.getText().equals("Status: HALTED !")));
		// Coming back under the same ID lets the run resume; this new DeviceStandIn is the one
		// left at the end.
		DeviceStandIn back = TestWindow.connect("F950-43", "c2h4=10.0");
		assertTrue(TestWindow.waitFor(10000, () -> Controller.progress_label.getText().startsWith("Status: Verifying")));
		assertEquals("VERIFICATION COMPLETED!", TestWindow.answerDialog(120000));
		TableModel table = TestWindow.window.verification_table.getModel();
		assertEquals(1, table.getRowCount());
		assertEquals("Pass", table.getValueAt(0, 2));
		// The changed settings are put back because Controller's fields outlive this test.
		Controller.spinner_gas_duration.setValue(0);
		Controller.cbver950_co2.setSelected(true);
		Controller.cbver950_o2.setSelected(true);
		TestWindow.leave(back, calibrator);
	}

	@Test
	public void startRefusesTheMistakesItChecks() throws Exception {
		TestWindow.get();
		// With no device connected, both verification buttons are refused before any run begins.
		EventQueue.invokeLater(() -> Controller.bt_950ver.doClick(0));
		assertEquals("No Calibrator device!", TestWindow.answerDialog(5000));
		EventQueue.invokeLater(() -> Controller.btnNewButton_12.doClick(0));
		assertEquals("No Calibrator device!", TestWindow.answerDialog(5000));

		// C2H4 ppb and ppm are on: two more gases make four
		Controller.checkBox_calco2ppm.setSelected(true);
		Controller.checkBox_calo2.setSelected(true);
		EventQueue.invokeLater(() -> Controller.btnStart.doClick(0));
		assertEquals("Can not select more than 3 Input Gases!", TestWindow.answerDialog(5000));
		// The count check is met first; once CO2 ppm is unticked, the three gases left fail the
		// combination check instead.
		Controller.checkBox_calco2ppm.setSelected(false);
		EventQueue.invokeLater(() -> Controller.btnStart.doClick(0));
		assertEquals("Invalid sensor combination!", TestWindow.answerDialog(5000));
		Controller.checkBox_calo2.setSelected(false);

		// A calibrator alone is not enough for the 950 calibration, and the button stays at Start
		// because no run began.
		DeviceStandIn calibrator = TestWindow.connect("CALI-44");
		EventQueue.invokeLater(() -> Controller.bt_950cal.doClick(0));
		assertEquals("No F-950 device!", TestWindow.answerDialog(5000));
		assertEquals("Start", Controller.bt_950cal.getText());
		TestWindow.leave(calibrator);
	}

	@Test
	public void ci900VerificationOfNoGasReportsOnScreenWhenItsFileCannotBeWritten() throws Exception {
		TestWindow.get();
		Controller.spinner.setValue(1);
		Controller.Vc2h4ppbcb.setSelected(false);
		Controller.Vc2h4ppmcb.setSelected(false);
		// the report's place is taken by a folder
		File folder = new File(System.getProperty("user.home"), "blocked");
		new File(folder, "Gases_Verification_Report_900.txt").mkdirs();
		String save_file = Controller.SaveFile;
		// The run is expected to put its report beside SaveFile, where mkdirs has left a directory
		// of that name.
		Controller.SaveFile = new File(folder, "data.csv").getPath();
		DeviceStandIn calibrator = TestWindow.connect("CALI-46", "rh=50", "t=25", "flow=80");
		DeviceStandIn device = TestWindow.connect("CI900-46");
		Thread.sleep(1500);
		// finally restores SaveFile and the two C2H4 boxes even when an assertion fails, as later
		// tests expect the defaults.
		try {
			EventQueue.invokeLater(() -> Controller.btnNewButton_12.doClick(0));
			for (int i = 0; i < 3; i++) {
				TestWindow.answerDialog(5000);
			}
			assertEquals("VERIFICATION COMPLETED!", TestWindow.answerDialog(30000));
			String text = Controller.textArea.getText();
			// The on-screen report uses \r\n line ends and follows the device ID with a line of =
			// signs.
			assertTrue(text.contains("CI900-46\r\n===========\r\n"));
			assertTrue(text.contains("Gases_Verification_Report_900.txt could not be written"));
		} finally {
			Controller.SaveFile = save_file;
			Controller.Vc2h4ppbcb.setSelected(true);
			Controller.Vc2h4ppmcb.setSelected(true);
		}
		TestWindow.leave(device, calibrator);
	}

	@Test
	public void f950ResetZeroZeroesTheSensorsTickedForVerification() throws Exception {
		TestWindow.get();
		Controller.spinner.setValue(1);
		DeviceStandIn calibrator = TestWindow.connect("CALI-47");
		DeviceStandIn device = TestWindow.connect("F950-47");
		Controller.cbcal950_c2h4.setSelected(false);
		Controller.cbcal950_rh.setSelected(false);
		Controller.cbver950_co2.setSelected(false);
		Controller.cbver950_o2.setSelected(false);
		Controller.cbver950_rh.setSelected(false);
		// the 950 verification's reset-zero step, with no time of gas 4
		Calibration calibration = TestWindow.client("CALI-47").calibration;
		// Setting these flags by hand and adding the F950 client puts the calibration into the 950
		// verification state without starting a run.
		calibration.is_900 = false;
		calibration.isAutoVerificationOn = true;
		calibration.calibrateeList.add(TestWindow.client("F950-47"));
		// The three calls are 10 ms apart; commands drops repeats, so a command sent on several
		// calls shows once.
		for (int i = 0; i < 3; i++) {
			calibration.set_zero_all(0);
			Thread.sleep(10);
		}
		calibration.isAutoVerificationOn = false;
		// Only gas4 and output on reach the calibrator, and only the C2H4 zero reaches the device,
		// since the other sensors are unticked above.
		assertEquals(Arrays.asList("@set input gas4", "@set output on"), commands(calibrator));
		assertEquals(Arrays.asList("@set c2h4 zero_auto"), commands(device));
		// All five boxes are ticked again for the tests that follow.
		for (javax.swing.JCheckBox box : new javax.swing.JCheckBox[] { Controller.cbcal950_c2h4, Controller.cbcal950_rh,
				Controller.cbver950_co2, Controller.cbver950_o2, Controller.cbver950_rh }) {
			box.setSelected(true);
		}
		TestWindow.leave(device, calibrator);
	}

	/** The commands the device received, less polls and pings. */
	static java.util.List<String> commands(DeviceStandIn device) {
		java.util.List<String> commands = new java.util.ArrayList<String>();
		// The lines are copied first, so the loop works on a fixed list while more may still
		// arrive.
		for (String line : device.received.toArray(new String[0])) {
			// Skipping lines already kept preserves the order of first arrival, e.g. on, off, on
			// gives on, off.
			if (!line.equals("@get data") && !line.equals("@ping") && !commands.contains(line)) {
				commands.add(line);
			}
		}
		return commands;
	}
}
