/*
 * Runs automated calibration and verification of a list of gas-sensing devices against a reference
 * calibrator, talking to both through ControllerClient packet links. run loops while the
 * calibrator is connected. When the auto-calibration or auto-verification flag is set, it walks
 * one of four fixed sequences chosen by is_900, with the gases and times taken from Controller's
 * checkboxes and spinners. Each phase is a small state machine (set_zero_all, RH_calibration,
 * calibrate_gases, verify_gases, verify_RH) that run polls repeatedly; all of them share
 * current_state and start_time, soak the devices for a duration, then send zero or span commands
 * or score averaged readings. send_and_check and send_and_check_calibrator repeat a command until
 * the reply contains an expected text. Verification results are kept in verification_reports,
 * shown in the Controller table and appended to a report file at the end.
 */
import java.awt.Toolkit;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Extends Board so the inherited rh_sensor and temperature_sensor readings can serve as the
 * reference values that device humidity is scored against and that are sent with the humid zero
 * and span commands.
 */
public class Calibration extends Board {
	public int state;
	public long count;
	public Date duration;
	/**
	 * Board of the reference calibrator; every calibrator command goes through its cclient, and
	 * run keeps looping only while that client reports is_connected.
	 */
	public Board calibrator = null;
	public int input_state = 0;
	public int output_state = 0;
	public int RH_state = 0;
	/**
	 * A value of 1 or 2 makes check_calibration_status show a low or high pressure warning and
	 * refuse the step; any other non-zero value refuses it without a dialog.
	 */
	public int error_state = 0;
	public Board calibratee;
	/**
	 * Devices under test. Index i here matches row i of verification_reports and entry i of
	 * circularBuffers, so the list must not change between circularBuffer_init and the report.
	 * Every finished sequence clears it.
	 */
	public List<ControllerClient> calibrateeList = new ArrayList<>();
	/**
	 * Maximum samples kept per device, set by circularBuffer_init; every call in this class passes
	 * 8.
	 */
	private int circularBuffer_length;
	/**
	 * Mode flags read by run. When both are false, the retry loops in send_and_check,
	 * send_and_check_calibrator and the query helpers give up after their current attempt.
	 */
	public boolean isAutoCalibrationOn = false;
	public boolean isAutoVerificationOn = false;
	public boolean is_900 = true; // set true for 900 calibrator, set false for 950
	/**
	 * While true, check_calibration_status refuses every step and resets current_state; each
	 * completed sequence sets it.
	 */
	public boolean isHalted = false;
	private long halt_time = 0;
	/**
	 * Step counter shared by all step methods: 0 start, 1 soak, 2 act, 3 done (verify_RH goes on
	 * to 5). run keeps polling a step until it reaches its end value, and check_calibration_status
	 * sets it back to 0, which restarts the step and its timer.
	 */
	private int current_state = 0;
	private int rh_scored = 0; // devices scored so far in the current RH phase
	/**
	 * Start of the current soak or timed block, in epoch milliseconds, compared with
	 * System.currentTimeMillis.
	 */
	private long start_time;
	/**
	 * One sample list per device, recreated by circularBuffer_init before each verified gas.
	 */
	private List<LinkedList<Float>> circularBuffers = new ArrayList<LinkedList<Float>>();
	public boolean first_start = true;
	/**
	 * Count of finished phases; the progress bar shows current_state + progress_status * 3, so
	 * each phase owns three bar positions.
	 */
	public int progress_status = 0;
	/**
	 * One row per device for the results table. Column 0 holds the device ID. Columns 1 to 6 hold
	 * C2H4 ppb, C2H4 ppm, CO2 pct, CO2 ppm, oxygen and RH, each "N/A", "Pass" or "Fail".
	 */
	private String[][] verification_reports;
	/**
	 * Per-device text with one line per scored item, each line four space-separated fields, which
	 * print_verification_report turns into table rows.
	 */
	private String[] verification_reports_details;
	private PrintWriter reportWriter;
	/**
	 * Times of the last effective device_zero_valve_set and check_valve calls; each of those
	 * methods does work at most once every 7 seconds.
	 */
	long device_zero_valve_set_last_called = 0;
	long check_valve_last_called = 0;

	/**
	 * Leaves calibrator null, so run and every calibrator command rely on the one-argument
	 * constructor instead.
	 */
	public Calibration() {
		super();
	}

	/**
	 * Builds the inherited Board on the calibrator's own client and keeps the calibrator for
	 * sending commands.
	 */
	public Calibration(Board calibrator) {
		super(calibrator.cclient);
		this.calibrator = calibrator;
	}


	/**
	 * Worker loop that checks the flags every 2 seconds. When a mode is on, it runs that whole
	 * sequence to completion on this thread, blocking on dialogs, retries and delays. The branches
	 * are exclusive and tested in the order 900 calibration, 900 verification, 950 calibration,
	 * 950 verification. Each branch ends by clearing its flag, setting isHalted and emptying
	 * calibrateeList, so one start runs one sequence.
	 */
	public void run() {
		while (calibrator.cclient.is_connected) {
			if (isAutoCalibrationOn && is_900) {
				Toolkit.getDefaultToolkit().beep();
				boolean use_N2 = false;
				int gas_counter = 3;
				// Slot i holds the label for calibrator input gas i+1; only slots 0 to 2 are
				// driven, slot 3 only appears in the dialog. Labels keep the form "<GAS>
				// <value><unit>" because later steps choose their behaviour from the substrings
				// C2H4, CO2, OXYGEN, ppb, ppm and pct.
				String[] Gases = new String[]{"N/A", "N/A", "N/A", "N2"}; // Gas type must be in ORDER

				// message box flag
				if (Controller.checkBox_calc2h4ppb.isSelected()) {
					Gases[0] = "C2H4 " + Controller.spinner_calc2h4ppb.getValue() + "ppb";
				}

				if (Controller.checkBox_calc2h4ppm.isSelected()) {
					Gases[1] = "C2H4 " + Controller.spinner_calc2h4ppm.getValue() + "ppm";
				}

				if (Controller.checkBox_calco2ppm.isSelected()) {
					Gases[2] = "CO2 " + Controller.spinner_calco2ppm.getValue() + "ppm";
					// use_N2 requests the gas 4 zero phase before any span; CO2, oxygen and RH set
					// it, C2H4 alone does not.
					use_N2 = true;
				}

				if (Controller.checkBox_calco2pct.isSelected()) {
					Gases[0] = "CO2 " + Controller.spinner_calco2pct.getValue() + "pct";
					use_N2 = true;
				}

				if (Controller.checkBox_calo2.isSelected()) {
					Gases[1] = "OXYGEN " + Controller.spinner_calo2.getValue() + "pct";
					use_N2 = true;
				}


				if (Controller.checkBox_rh.isSelected()) {
					use_N2 = true;
				}
				// Progress maximum is 8 for the three gas slots plus 3 for each optional phase.
				// Example: C2H4 ppm and CO2 ppm selected give 8 + 3 for the C2H4 zero + 3 for the
				// zero gas = 14.
				int stateMax = gas_counter * 3 - 1;
				if (Controller.checkBox_calc2h4ppb.isSelected() || Controller.checkBox_calc2h4ppm.isSelected()) {
					stateMax = stateMax + 3;
				}
				if (use_N2 == true) {
					stateMax = stateMax + 3;
				}
				if (Controller.checkBox_rh.isSelected()) {
					stateMax = stateMax + 3;
				}
				if (Controller.checkBox_calo2.isSelected()) {
					stateMax = stateMax + 3;
				}
				Controller.progressBar.setMaximum(stateMax);
				Controller.progressBar.setMinimum(0);

				Toolkit.getDefaultToolkit().beep();
				JOptionPane.showMessageDialog(null,
					"Starting Calibration on " + calibrateeList.size() + " Device(s)"
						+ "\n1. Turn ON selected sensors." + "\n2. Put devices in MONITOR MODE." + "\n3. Verify Calibrator Connections:"
						+ "\nGAS1 = " + Gases[0] + "\nGAS2 = " + Gases[1] + "\nGAS3 = " + Gases[2] + "\nGAS4 = " + Gases[3] + "\n");

				JOptionPane.showMessageDialog(null, "Connect Calibrator output to Device input\n");
				// Calibrator goes into auto mode first, then each device is asked to autosave;
				// both calls block until the replies match or the mode is turned off.
				send_and_check_calibrator("@set auto_cal on\n", "param OK");
				send_and_check("@set autosave\n", "autosave");

				progress_status = 0;

				// set Zero Gas
				if (use_N2) {
					send_and_check("@setKey,lores,\n", "key");
					// Zero soak is 20 minutes (1200000 ms) when RH is also calibrated, otherwise
					// 10 minutes.
					long duration_1 = 0L;
					if (Controller.checkBox_rh.isSelected()) {
						duration_1 = 1200000L;
					} else {
						duration_1 = 600000L;
					}

					current_state = 0;
					// Poll the zero step every 2 seconds until it reaches state 3. A pressure
					// error, halt or calibrator disconnect makes the gate return false and resets
					// the step, so the soak timer starts over.
					while (current_state < 3 && isAutoCalibrationOn) {
						if (check_calibration_status("Gas 4 ")) {
							set_zero_all(duration_1);
						}
						delay_ms(2000);
					}
					progress_status++;
				}


				// RH calibration
				if (Controller.checkBox_rh.isSelected()) {
					Controller.progress_label.setText("Status: Calibrating RH sensor");
					current_state = 0;
					while (current_state < 3 && isAutoCalibrationOn) {
						if (check_calibration_status("RH ")) {

							// RH span soak lasts 20 minutes with the humidity chamber on.
							RH_calibration(1200000);
						}
						delay_ms(2000);
					}
					progress_status++;
				}

				if (Controller.checkBox_calc2h4ppb.isSelected() || Controller.checkBox_calc2h4ppm.isSelected()) {

					// zero check ethylene sensor
					send_and_check("@setKey,hires,\n", "key");
					send_and_check("@setKey,hi_lo,\n", "key");
					send_and_check_calibrator("@set output off\n", "param OK");
					Controller.progress_label.setText("Status: Set C2h4 zeroes");

					start_time = System.currentTimeMillis();
					while (System.currentTimeMillis() - start_time < 15 * 60 * 1000 && isAutoCalibrationOn) {

						// close the valve of device
						device_zero_valve_set();

						// Called only to refresh the status label and progress bar; its result is
						// ignored, so only clearing isAutoCalibrationOn ends this block before its
						// 15 minutes.
						check_calibration_status("C2h4 zeroes");
						delay_ms(2000);
					}

					send_and_check("@set zero_auto c2h4_hires\n", "C2H4H");
					send_and_check("@set zero_auto c2h4_lores\n", "C2H4L");

					progress_status++;
				}

				// calibration
				for (int i = 0; i < gas_counter; i++) {
					if (!Gases[i].equals("N/A")) {
						current_state = 0;
						while (current_state < 3 && isAutoCalibrationOn) {
							if (check_calibration_status(Gases[i])) {
								calibrate_gases(i + 1,
									60000 * (int) Controller.spinner_gas_duration.getValue(),
									Gases[i]);
							}
							delay_ms(1000 * (int) Controller.spinner.getValue());
						}
					}
					progress_status++;
				}
				// Final bar value; for example, current_state 3 after progress_status 5 gives 18.
				Controller.progressBar.setValue(current_state + progress_status * 3);

				// Shutdown order: humidity chamber, input and output off, device keys reset, then
				// the mode flags cleared.
				send_and_check_calibrator("@set humid chamber off\n", "param OK");
				send_and_check_calibrator("@set input off\n", "param OK");
				send_and_check_calibrator("@set output off\n", "param OK");
				send_and_check("@setKey,hires,\n","key");
				send_and_check("@setKey,hi_lo,\n","key");
				isAutoCalibrationOn = false;
				isHalted = true;
				first_start = false;
				calibrateeList.clear();
				Controller.btnStart.setText("Start");

				// Both mode flags are already false here, so this call sends the command once and
				// returns without waiting for a matching reply.
				send_and_check_calibrator("@set auto_cal off\n", "param OK");

				Toolkit.getDefaultToolkit().beep();
				JOptionPane.showMessageDialog(null, "CALIBRATION COMPLETED!");
				Controller.progress_label.setText("Status: Calibration Completed");

			} else if (isAutoVerificationOn && is_900) {
				int gas_counter = 3;
				// Five slots: 0 to 2 are verified against calibrator gases 1 to 3, while 3 and 4
				// only appear in the dialog. CO2 ppm and CO2 pct share slot 2, and pct overwrites
				// ppm when both are ticked.
				String[] Gases = new String[]{"N/A", "N/A", "N/A", "N/A", "N/A"}; // Gas type must be in ORDER

				// message box flag
				if (Controller.Vc2h4ppbcb.isSelected()) {
					Gases[0] = "C2H4 " + Controller.spinner_vc2h4ppb.getValue() + "ppb";
				}

				if (Controller.Vc2h4ppmcb.isSelected()) {
					Gases[1] = "C2H4 " + Controller.spinner_vc2h4ppm.getValue() + "ppm";
				}

				if (Controller.Vco2ppmcb.isSelected()) {
					Gases[2] = "CO2 " + Controller.spinner_vco2ppm.getValue() + "ppm";
				}

				if (Controller.Vco2pctcb.isSelected()) {
					Gases[2] = "CO2 " + Controller.spinner_vco2pct.getValue() + "pct";
				}


				if (Controller.VRH.isSelected()) {
					// With RH the maximum gains 5 instead of 3, because verify_RH counts up to
					// state 5.
					Controller.progressBar.setMaximum(gas_counter * 3 - 1 + 5);
				} else {
					Controller.progressBar.setMaximum(gas_counter * 3 - 1);
				}

				Controller.progressBar.setMinimum(0);

				Toolkit.getDefaultToolkit().beep();
				JOptionPane.showMessageDialog(null,
					"Starting Verification on " + calibrateeList.size() + " Device(s)"
						+ "\n1. Turn ON selected sensors."
						+ "\n2. Put devices in MONITOR MODE."
						+ "\n3. Verify connections:"
						+ "\nGAS1 = " + Gases[0] + "\nGAS2 = " + Gases[1] + "\nGAS3 = " + Gases[2] + "\nGAS4 = " + Gases[3] + "\nAMB  = " + Gases[4] + "\n");

				JOptionPane.showMessageDialog(null, "Connect Calibrator output to Device input\n");
				send_and_check_calibrator("@set auto_cal on\n", "param OK");
				send_and_check("@set autosave\n", "autosave");

				progress_status = 0;

				// init report
				verification_reports = new String[calibrateeList.size()][7];
				verification_reports_details = new String[calibrateeList.size()];
				for (int i = 0; i < calibrateeList.size(); i++) {
					for (int j = 1; j < 7; j++) {
						verification_reports[i][j] = "N/A";
					}
					verification_reports[i][0] = calibrateeList.get(i).deviceID.split("-")[1];
					verification_reports_details[i] = "";
				}

				// Optional C2H4 zero reset: 15 minutes of device valve setup, then both zero_auto
				// commands, before any gas is scored.
				if (Controller.VResetZerocb.isSelected()) {
					// set key for repeat press
					send_and_check("@setKey,hires,\n","key");
					send_and_check("@setKey,hi_lo,\n","key");

					// zero check ethylene sensor
					Controller.progress_label.setText("Status: Reset C2H4 zero");
					start_time = System.currentTimeMillis();
					while (System.currentTimeMillis() - start_time < 15 * 60 * 1000 && isAutoVerificationOn) {
						device_zero_valve_set();
						delay_ms(2000);
					}

					send_and_check("@set zero_auto c2h4_hires\n", "C2H4H");
					send_and_check("@set zero_auto c2h4_lores\n", "C2H4L");

				}

				// Results table is emptied here and redrawn after each scored gas.
				Controller.remove_verification(-1);
				for (int i = 0; i < gas_counter; i++) {
					// Buffers are recreated for every slot, empty ones included, so samples of one
					// gas never enter another gas's average.
					circularBuffer_init(8);
					if (!Gases[i].equals("N/A")) {
						current_state = 0;
						while (current_state < 3 && isAutoVerificationOn) {
							if (check_calibration_status(Gases[i])) {
								verify_gases(i + 1,
									60000 * (int) Controller.spinner_gas_duration.getValue(),
									Gases[i]);
							}
							delay_ms(1000 * (int) Controller.spinner.getValue());
						}
					}
					progress_status++;
				}

				// O2
				if (Controller.Vo2cb.isSelected()) {
					circularBuffer_init(8);
					current_state = 0;
					while (current_state < 3 && isAutoVerificationOn) {
						// Oxygen check passes gas_number 0, which makes verify_gases turn the
						// calibrator input off. The label says 20.9pct, but scoring compares
						// against spinner_vo2.
						if (check_calibration_status("OXYGEN 20.9pct")) {
							verify_gases(0,
								60000 * (int) Controller.spinner_gas_duration.getValue(),
								"OXYGEN 20.9pct");

						}
						delay_ms(1000 * (int) Controller.spinner.getValue());
					}
				}

				// RH Verification
				if (Controller.VRH.isSelected()) {
					circularBuffer_init(8);
					current_state = 0;
					// RH verification has two timed phases and ends at state 5, not 3.
					while (current_state < 5 && isAutoVerificationOn) {
						if (check_calibration_status("RH")) {
							verify_RH(1200000);
						}
						// verify_RH never calls check_valve itself, so it is polled here to keep
						// device valve keys going during the long RH phases of the 900.
						check_valve();
						delay_ms(1000 * (int) Controller.spinner.getValue());
					}
					progress_status++;
				}


				Controller.progressBar.setValue(current_state + progress_status * 3);

				send_and_check_calibrator("@set humid chamber off\n", "param OK");
				send_and_check_calibrator("@set input off\n", "param OK");
				send_and_check_calibrator("@set output off\n", "param OK");
				send_and_check("@setKey,hires,\n","key");
				send_and_check("@setKey,hi_lo,\n","key");
				Controller.btnNewButton_12.setText("Start");
				send_and_check_calibrator("@set auto_cal off\n", "param OK");

				Toolkit.getDefaultToolkit().beep();
				// isAutoVerificationOn is still true only if nobody stopped the run; a stopped run
				// writes no report and shows no completion message.
				if (isAutoVerificationOn == true) {
					print_verification_report("Gases_Verification_Report_900.txt");
					JOptionPane.showMessageDialog(null, "VERIFICATION COMPLETED!");
					Controller.progress_label.setText("Status: Verification Completed");
				}

				isAutoVerificationOn = false;
				isHalted = true;
				first_start = false;
				calibrateeList.clear();

			} else if (isAutoCalibrationOn && !is_900) {
				Toolkit.getDefaultToolkit().beep();
				int gas_counter = 3;
				String[] Gases = new String[]{"N/A", "N/A", "N/A", "N2"}; // Gas type must be in ORDER

				// message box flag
				if (Controller.cbcal950_c2h4.isSelected()) {
					Gases[0] = "C2H4 " + Controller.spcal950_c2h4.getValue() + "ppm";
				}

				if (Controller.cbcal950_co2.isSelected()) {
					Gases[1] = "CO2 " + Controller.spcal950_co2.getValue() + "pct";
				}

				if (Controller.cbcal950_o2.isSelected()) {
					Gases[2] = "OXYGEN " + Controller.spcal950_o2.getValue() + "pct";
				}


				int stateMax = gas_counter * 3 - 1;

				if (Controller.cbcal950_rh.isSelected()) {
					stateMax = stateMax + 3;
				}

				Controller.progressBar.setMaximum(stateMax);
				Controller.progressBar.setMinimum(0);

				JOptionPane.showMessageDialog(null,
					"Starting Calibration on " + calibrateeList.size() + " Device(s)"
					+ "\n1. Put devices in MONITOR MODE." + "\n2. Verify connections:"
					+ "\nGAS1 = " + Gases[0] + "\nGAS2 = " + Gases[1] + "\nGAS3 = " + Gases[2] + "\nGAS4 = " + Gases[3] + "\n");
				JOptionPane.showMessageDialog(null, "Connect Calibrator output to Device input\n");
				send_and_check_calibrator("@set auto_cal on\n", "param OK");

				// set Zero Gas
				progress_status = 0;
				// On the 950 the zero phase always runs: 30 minutes (1800000 ms) with RH,
				// otherwise 7 minutes.
				long duration_1 = 0L;

				if (Controller.cbcal950_rh.isSelected()) {
					duration_1 = 1800000L;
				} else {
					duration_1 = 7 * 60000L;
				}

				current_state = 0;
				while (current_state < 3 && isAutoCalibrationOn) {
					if (check_calibration_status("Gas 4 ")) {
						set_zero_all(duration_1);
					}
					delay_ms(2000);
				}
				progress_status++;
				// RH calibration
				if (Controller.cbcal950_rh.isSelected()) {
					Controller.progress_label.setText("Status: Calibrating RH sensor");
					current_state = 0;
					while (current_state < 3 && isAutoCalibrationOn) {
						if (check_calibration_status("RH ")) {

							RH_calibration(1200000);
						}
						delay_ms(2000);
					}

					progress_status++;
				}

				// calibration
				for (int i = 0; i < gas_counter; i++) {
					if (!Gases[i].equals("N/A")) {
						current_state = 0;
						while (current_state < 3 && isAutoCalibrationOn) {
							if (check_calibration_status(Gases[i])) {
								calibrate_gases(i + 1,
									60000 * (int) Controller.spinner_gas_duration.getValue(),
									Gases[i]);
							}
							delay_ms(1000 * (int) Controller.spinner.getValue());
						}
					}
					progress_status++;
				}
				Controller.progressBar.setValue(current_state + progress_status * 3);

				send_and_check_calibrator("@set humid chamber off\n", "param OK");
				send_and_check_calibrator("@set input off\n", "param OK");
				send_and_check_calibrator("@set output off\n", "param OK");

				isAutoCalibrationOn = false;
				isHalted = true;
				first_start = false;
				calibrateeList.clear();
				Controller.bt_950cal.setText("Start");

				send_and_check_calibrator("@set auto_cal off\n", "param OK");

				Toolkit.getDefaultToolkit().beep();
				JOptionPane.showMessageDialog(null, "CALIBRATION COMPLETED!");
				Controller.progress_label.setText("Status: Calibration Completed");

			} else if (isAutoVerificationOn && !is_900) {
				int gas_counter = 3;
				String[] Gases = new String[]{"N/A", "N/A", "N/A", "N2"}; // Gas type must be in ORDER
				// message box flag
				if (Controller.cbver950_c2h4.isSelected()) {
					Gases[0] = "C2H4 " + Controller.spver950_c2h4.getValue() + "ppm";
				}

				if (Controller.cbver950_co2.isSelected()) {
					Gases[1] = "CO2 " + Controller.spver950_co2.getValue() + "pct";
				}

				if (Controller.cbver950_o2.isSelected()) {
					Gases[2] = "OXYGEN " + Controller.spver950_o2.getValue() + "pct";
				}

				int stateMax = (gas_counter * 3) - 1;

				if (Controller.cbver950_rh.isSelected()) {
					stateMax = stateMax + 3;
				}
				// The zero reset adds one phase of three bar positions.
				if (Controller.cbver950_resetZero.isSelected() ) {
					stateMax = stateMax + 3;
				}
				Controller.progressBar.setMaximum(stateMax);
				Controller.progressBar.setMinimum(0);

				JOptionPane.showMessageDialog(null,
					"Starting Verification on " + calibrateeList.size() + " Device(s)"
						+ "\n1. Put devices in MONITOR MODE."
						+ "\n2. Verify connections:"
						+ "\nGAS1 = " + Gases[0] + "\nGAS2 = " + Gases[1] + "\nGAS3 = " + Gases[2] + "\nGAS4 = " + Gases[3] + "\n");

				JOptionPane.showMessageDialog(null, "Connect Calibrator output to Device input\n");
				send_and_check_calibrator("@set auto_cal on\n", "param OK");


				progress_status = 0;

				// init report
				verification_reports = new String[calibrateeList.size()][7];
				verification_reports_details = new String[calibrateeList.size()];
				for (int i = 0; i < calibrateeList.size(); i++) {
					for (int j = 1; j < 7; j++) {
						verification_reports[i][j] = "N/A";
					}
					verification_reports[i][0] = calibrateeList.get(i).deviceID.split("-")[1];
					verification_reports_details[i] = "";
				}

				// On the 950 the zero reset goes through set_zero_all with a 5-minute soak. That
				// zeroes every sensor ticked on the verification tab, not only C2H4.
				if (Controller.cbver950_resetZero.isSelected() ) {
					// zero check ethylene sensor
					Controller.progress_label.setText("Status: Reset C2H4 zero");
					start_time = System.currentTimeMillis();

					current_state = 0;
					while (current_state < 3 && isAutoVerificationOn) {
						if (check_calibration_status("Gas 4")) {
							set_zero_all(5 * 60 *1000L);
						}
						delay_ms(2000);
					}

					progress_status++;
				}

				Controller.remove_verification(-1);
				for (int i = 0; i < gas_counter; i++) {
					circularBuffer_init(8);
					if (!Gases[i].equals("N/A")) {
						current_state = 0;
						while (current_state < 3 && isAutoVerificationOn) {
							if (check_calibration_status(Gases[i])) {
								verify_gases(i + 1,
									60000 * (int) Controller.spinner_gas_duration.getValue(),
									Gases[i]);
							}
							delay_ms(1000 * (int) Controller.spinner.getValue());
						}
					}
					progress_status++;
				}
				Controller.progressBar.setValue(current_state + progress_status * 3);

				// RH Verification
				if (Controller.cbver950_rh.isSelected()) {
					circularBuffer_init(8);
					current_state = 0;
					while (current_state < 5 && isAutoVerificationOn) {
						if (check_calibration_status("RH")) {
							verify_RH(1200000);
						}
						delay_ms(1000 * (int) Controller.spinner.getValue());
					}
					progress_status++;
				}


				send_and_check_calibrator("@set humid chamber off\n", "param OK");
				send_and_check_calibrator("@set input off\n", "param OK");
				send_and_check_calibrator("@set output off\n", "param OK");

				Controller.bt_950ver.setText("Start");
				send_and_check_calibrator("@set auto_cal off\n", "param OK");

				Toolkit.getDefaultToolkit().beep();
				if (isAutoVerificationOn) {
					print_verification_report("Gases_Verification_Report_950.txt");
					JOptionPane.showMessageDialog(null, "VERIFICATION COMPLETED!");
					Controller.progress_label.setText("Status: Verification Completed");
				}

				isAutoVerificationOn = false;
				isHalted = true;
				first_start = false;
				calibrateeList.clear();

			}
			// Idle pause between checks of the mode flags.
			delay_ms(2000);
		}
	}


	/**
	 * Verification step for one gas. State 0 starts the timer and, on the 900, sends the hires key
	 * for ppb C2H4 or the lores key for ppm C2H4. State 1, polled by run, keeps the calibrator on
	 * the right input with output on and adds each device's matching reading to its buffer until
	 * duration has passed. State 2 averages each buffer, scores it against the verification
	 * spinner, appends a detail line, redraws the table and sets state 3.
	 */
	public void verify_gases(int gas_number, long duration, String gas) {
		try {
			if (current_state == 0) {
				current_state = 1;
				start_time = System.currentTimeMillis();
				if (is_900 == true) {

					if (gas.contains("C2H4") && gas.contains("ppb")) {
						// set key for repeat press
						send_and_check("@setKey,hires,\n", "key");
					}

					if (gas.contains("C2H4") && gas.contains("ppm")) {
						// set key for repeat press
						send_and_check("@setKey,lores,\n", "key");
					}
				}


			} else if (current_state == 1) {

				// close the valve of device
				check_valve();

				// Each poll re-sends a calibrator setting only when the reported state differs
				// from the one this gas needs.
				if (RH_state == 1) {
					this.calibrator.cclient.sendPacket("@set humid chamber off\n");
				}
				if (input_state != gas_number) {
					if (gas_number != 0) {
						this.calibrator.cclient.sendPacket("@set input gas" + gas_number + "\n");
					} else {
						this.calibrator.cclient.sendPacket("@set input off\n");
					}
				}
				if (output_state != 1) {
					this.calibrator.cclient.sendPacket("@set output on\n");
					// After switching the output on, wait one poll interval before taking samples.
					delay_ms(1000 * (int) Controller.spinner.getValue());
				}
				if (gas.contains("C2H4")) {
					for (int i = 0; i < calibrateeList.size(); i++) {
						// Readings at or below 0.5 (at or below 1 for oxygen) are printed and left
						// out. A device whose readings were all left out ends with an empty
						// buffer.
						if (calibrateeList.get(i).board.c2h4_sensor.measurement > 0.5D) {
							circularBuffer_add(this.circularBuffers.get(i),
								calibrateeList.get(i).board.c2h4_sensor.measurement);
						} else {
							System.out.println("---------------warning C2H4:" + calibrateeList.get(i).board.c2h4_sensor.measurement);
						}
					}
				} else if (gas.contains("CO2")) {
					for (int i = 0; i < calibrateeList.size(); i++) {
						if (calibrateeList.get(i).board.co2_sensor.measurement > 0.5D) {
							circularBuffer_add(this.circularBuffers.get(i),
								calibrateeList.get(i).board.co2_sensor.measurement);
						} else {
							System.out.println("---------------warning CO2:" + calibrateeList.get(i).board.co2_sensor.measurement);
						}
					}
				} else if (gas.contains("OXYGEN")) {
					for (int i = 0; i < calibrateeList.size(); i++) {
						if (calibrateeList.get(i).board.o2_sensor.measurement > 1) {
							circularBuffer_add(this.circularBuffers.get(i),
								calibrateeList.get(i).board.o2_sensor.measurement);
						} else {
							System.out.println("---------------warning O2:" + calibrateeList.get(i).board.o2_sensor.measurement);
						}
					}
				}


				if (System.currentTimeMillis() - this.start_time > duration) {
					current_state = 2;
				}
			} else if (current_state == 2) {
				for (int i = 0; i < calibrateeList.size(); i++) {
					// The average drains the buffer. Example for ppb C2H4 with setpoint 100:
					// result * 1000 must lie in [100*0.95 - 25, 100*1.05 + 25] = [70, 130].
					float result = circularBuffer_get_average(this.circularBuffers.get(i));
					if (gas.contains("C2H4") && gas.contains("ppb")) {
						if (result * 1000 <= Float.parseFloat(Controller.spinner_vc2h4ppb.getValue().toString()) * 1.05 + 25
							&& result * 1000 >= Float.parseFloat(Controller.spinner_vc2h4ppb.getValue().toString()) * 0.95 - 25) {
							verification_reports[i][1] = "Pass";
						} else {
							verification_reports[i][1] = "Fail";
						}
						verification_reports_details[i] += gas + " " + String.format("%.1f", result * 1000) + " " + verification_reports[i][1] + "\n";
					} else if (gas.contains("C2H4") && gas.contains("ppm")) {

						if (is_900 == true) {
							// The ppm C2H4 band is ±5 % plus ±0.5; for example, setpoint 10 gives
							// [9.0, 11.0].
							if (result <= Float.parseFloat(Controller.spinner_vc2h4ppm.getValue().toString()) * 1.05 + 0.5
								&& result >= Float.parseFloat(Controller.spinner_vc2h4ppm.getValue().toString()) * 0.95 - 0.5) {
								verification_reports[i][2] = "Pass";
							} else {
								verification_reports[i][2] = "Fail";
							}
						} else {
							if (result <= Float.parseFloat(Controller.spver950_c2h4.getValue().toString()) * 1.05 + 0.5
								&& result >= Float.parseFloat(Controller.spver950_c2h4.getValue().toString()) * 0.95 - 0.5) {
								verification_reports[i][2] = "Pass";
							} else {
								verification_reports[i][2] = "Fail";
							}
						}
						verification_reports_details[i] += gas + " " + String.format("%.1f", result) + " " + verification_reports[i][2] + "\n";
					} else if (gas.contains("CO2") && gas.contains("ppm")) {
						// CO2 and oxygen bands are ±5 % with no added offset; for example,
						// setpoint 1000 gives [950, 1050].
						if (result <= Float.parseFloat(Controller.spinner_vco2ppm.getValue().toString()) * 1.05
							&& result >= Float.parseFloat(Controller.spinner_vco2ppm.getValue().toString()) * 0.95) {
							verification_reports[i][4] = "Pass";
						} else {
							verification_reports[i][4] = "Fail";
						}
						verification_reports_details[i] += gas + " " + String.format("%.1f", result) + " " + verification_reports[i][4] + "\n";
					} else if (gas.contains("CO2") && gas.contains("pct")) {
						if (is_900 == true) {
							// On the 900 the pct reading is divided by 10000 first: an average of
							// 50000 becomes 5.0, which passes for setpoint 5 (band 4.75 to 5.25).
							result = result / 10000;
							if (result <= Float.parseFloat(Controller.spinner_vco2pct.getValue().toString()) * 1.05
								&& result >= Float.parseFloat(Controller.spinner_vco2pct.getValue().toString()) * 0.95) {
								verification_reports[i][3] = "Pass";
							} else {
								verification_reports[i][3] = "Fail";
							}
						} else {
							if (result <= Float.parseFloat(Controller.spver950_co2.getValue().toString()) * 1.05
								&& result >= Float.parseFloat(Controller.spver950_co2.getValue().toString()) * 0.95) {
								verification_reports[i][3] = "Pass";
							} else {
								verification_reports[i][3] = "Fail";
							}
						}

						// CO2 pct is printed with two decimals; every other gas uses one.
						verification_reports_details[i] += gas + " " + String.format("%.2f", result) + " " + verification_reports[i][3] + "\n";
					} else if (gas.contains("OXYGEN")) {
						if (is_900 == true) {
							if (result <= Float.parseFloat(Controller.spinner_vo2.getValue().toString()) * 1.05
								&& result >= Float.parseFloat(Controller.spinner_vo2.getValue().toString()) * 0.95) {
								verification_reports[i][5] = "Pass";
							} else {
								verification_reports[i][5] = "Fail";
							}
						} else {
							if (result <= Float.parseFloat(Controller.spver950_o2.getValue().toString()) * 1.05
								&& result >= Float.parseFloat(Controller.spver950_o2.getValue().toString()) * 0.95) {
								verification_reports[i][5] = "Pass";
							} else {
								verification_reports[i][5] = "Fail";
							}
						}

						verification_reports_details[i] += gas + " " + String.format("%.1f", result) + " " + verification_reports[i][5] + "\n";
					}
				}

				// Whole table is rebuilt from all rows, so earlier gases stay visible.
				Controller.remove_verification(-1);
				for (int i = 0; i < calibrateeList.size(); i++) {
					Controller.show_verification(verification_reports[i]);
				}
				this.current_state = 3;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Two-phase RH check: states 1 and 3 sample each device's RH for duration, first with the
	 * humidity chamber off and then on, and states 2 and 4 score those samples. Each device value
	 * is converted with calculate_rh2 from the device's temperature to the inherited temperature
	 * reading and must lie within ±4 of the inherited rh_sensor reading. State 2 writes Pass or
	 * Fail into column 6, and state 4 can only write Fail, so a device ends with Pass only if both
	 * phases pass.
	 */
	public void verify_RH(long duration) {
		try {
			if (this.current_state == 0) {
				this.current_state = 1;
				this.rh_scored = 0;
				this.start_time = System.currentTimeMillis();

				if(is_900 == true) {
					// set key for repeat press
					send_and_check("@setKey,lores,\n", "key");
				}

			} else if (this.current_state == 1) {
				// step 1
				if (this.RH_state != 0) {
					this.calibrator.cclient.sendPacket("@set humid chamber off\n");
				}
				if (this.input_state != 0) {
					this.calibrator.cclient.sendPacket("@set input off\n");
				}
				if (this.output_state != 1) {
					this.calibrator.cclient.sendPacket("@set output on\n");
					delay_ms(1000 * (int) Controller.spinner.getValue());
				}

				// The timer is checked before sampling, so the poll that ends the phase still adds
				// its sample.
				if (System.currentTimeMillis() - this.start_time > duration) {
					this.current_state = 2;
				}
				for (int i = 0; i < calibrateeList.size(); i++) {
					circularBuffer_add(this.circularBuffers.get(i),
						calibrateeList.get(i).board.rh_sensor.measurement);
				}
			} else if (this.current_state == 2) {
				// Start at rh_scored so devices already scored are not scored again after an early
				// return. Each detail line has four fields, for example "RH_in 45.0pct 44.3 Pass".
				for (int i = rh_scored; i < calibrateeList.size(); i++) {
					if (is_900 == true) {
						float result_in = circularBuffer_get_average(this.circularBuffers.get(i));
						result_in = calculate_rh2(result_in,
							calibrateeList.get(i).board.temperature_sensor.measurement,
							temperature_sensor.measurement);
						verification_reports_details[i] += "RH_in " + rh_sensor.measurement + "pct " + String.format("%.1f", result_in) + " ";
						if (result_in <= rh_sensor.measurement + 4.0F && result_in >= rh_sensor.measurement - 4.0F) {
							verification_reports[i][6] = "Pass";
						} else {
							verification_reports[i][6] = "Fail";
						}
						verification_reports_details[i] += verification_reports[i][6] + "\n";
						// The out value comes from a fresh query, not from a buffered average, and
						// only goes into the detail text, never into column 6.
						float result_out = get_humid_out(calibrateeList.get(i));
						float t = get_temperature_out(calibrateeList.get(i));
						result_out = calculate_rh2(result_out, t, temperature_sensor.measurement);
						if (result_out <= rh_sensor.measurement + 4.0F && result_out >= rh_sensor.measurement - 4.0F) {
							verification_reports_details[i] += "RH_out " + rh_sensor.measurement + "pct " + String.format("%.1f", result_out) + " " + "Pass" + "\n";

						} else {
							verification_reports_details[i] += "RH_out " + rh_sensor.measurement + "pct " + String.format("%.1f", result_out) + " " + "Fail" + "\n";
						}

					} else {
						float result_out = get_humid_950(calibrateeList.get(i));
						// On the 950, a negative humidity or temperature means the bounded query
						// gave up. Returning here leaves current_state at 2 or 4, so the scoring is
						// retried on the next call, from the first device not yet scored.
						if ( result_out < 0) { return; }
						float t = get_temperature_950(calibrateeList.get(i));
						if ( t < 0) { return; }
						result_out = calculate_rh2(result_out, t, temperature_sensor.measurement);

						if( result_out <= rh_sensor.measurement + 4f && result_out >= rh_sensor.measurement - 4f) {
							verification_reports_details[i] += "RH " + rh_sensor.measurement + "pct " + String.format("%.1f", result_out) + " " + "Pass" + "\n";
							verification_reports[i][6] = "Pass";
						} else {
							verification_reports_details[i] += "RH " + rh_sensor.measurement + "pct " + String.format("%.1f", result_out) + " " + "Fail" + "\n";
							verification_reports[i][6] = "Fail";
						}
					}
					rh_scored = i + 1;
				}
				// Reset the resume index and restart the timer for the chamber-on phase. On the
				// 900, the averages above drained the buffers, so state 3 starts from empty lists.
				this.rh_scored = 0;
				this.current_state = 3;
				this.start_time = System.currentTimeMillis();
			} else if (this.current_state == 3) {
				if (this.RH_state != 1) {
					this.calibrator.cclient.sendPacket("@set humid chamber on\n");
				}
				if (this.input_state != 0) {
					this.calibrator.cclient.sendPacket("@set input off\n");
				}
				if (this.output_state != 1) {
					this.calibrator.cclient.sendPacket("@set output on\n");
					delay_ms(1000 * (int) Controller.spinner.getValue());
				}
				if (System.currentTimeMillis() - this.start_time > duration) {
					this.current_state = 4;
				}

				for (int i = 0; i < calibrateeList.size(); i++) {
					circularBuffer_add(this.circularBuffers.get(i),
						calibrateeList.get(i).board.rh_sensor.measurement);
				}
			} else if (this.current_state == 4) {
				for (int i = rh_scored; i < calibrateeList.size(); i++) {
					if (is_900 == true) {
						float result = circularBuffer_get_average(this.circularBuffers.get(i));
						result = calculate_rh2(result,
							calibrateeList.get(i).board.temperature_sensor.measurement, temperature_sensor.measurement);
						verification_reports_details[i] += "RH_in " + rh_sensor.measurement + "pct " + String.format("%.1f", result) + " ";
						if (result <= rh_sensor.measurement + 4.0F && result >= rh_sensor.measurement - 4.0F) {
							verification_reports_details[i] += "Pass" + "\n";
						} else {
							verification_reports_details[i] += "Fail" + "\n";
							// Only Fail is written here, so a Pass from the first phase survives
							// only if this phase also passes.
							verification_reports[i][6] = "Fail";
						}

						float result_out = get_humid_out(calibrateeList.get(i));
						float t = get_temperature_out(calibrateeList.get(i));
						result_out = calculate_rh2(result_out, t, temperature_sensor.measurement);
						if (result_out <= rh_sensor.measurement + 4.0F && result_out >= rh_sensor.measurement - 4.0F) {
							verification_reports_details[i] += "RH_out " + rh_sensor.measurement + "pct " + String.format("%.1f", result_out) + " " + "Pass" + "\n";

						} else {
							verification_reports_details[i] += "RH_out " + rh_sensor.measurement + "pct " + String.format("%.1f", result_out) + " " + "Fail" + "\n";
						}

					} else {
						float result_out = get_humid_950(calibrateeList.get(i));
						if ( result_out < 0) { return; }
						float t = get_temperature_950(calibrateeList.get(i));
						if ( t < 0) { return; }
						result_out = calculate_rh2(result_out, t, temperature_sensor.measurement);

						if( result_out <= rh_sensor.measurement + 4f && result_out >= rh_sensor.measurement - 4f) {
							verification_reports_details[i] += "RH " + rh_sensor.measurement + "pct " + String.format("%.1f", result_out) + " " + "Pass" + "\n";
						} else {
							verification_reports_details[i] += "RH " + rh_sensor.measurement + "pct " + String.format("%.1f", result_out) + " " + "Fail" + "\n";
							verification_reports[i][6] = "Fail";
						}
					}
					rh_scored = i + 1;
				}
				Controller.remove_verification(-1);
				for (int i = 0; i < calibrateeList.size(); i++) {
					Controller.show_verification(verification_reports[i]);
				}

				// State 5 is the end value that run waits for in both RH verification loops.
				this.current_state = 5;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Writes a header and a fixed-width table per device to the Controller text area and appends
	 * the same text to the report file.
	 */
	private void print_verification_report(String outputName) {
		// The report goes into the folder of Controller.SaveFile, cut at the last separator. If
		// the path has none, lastIndexOf returns -1 and only the bare file name is used,
		// relative to the working directory.
		String outputFile = Controller.SaveFile.substring(0, Controller.SaveFile.lastIndexOf(File.separator) + 1);
		outputFile = outputFile + outputName;

		try {
			// Append mode keeps earlier runs: each verification adds its own block to the same
			// file.
			reportWriter = new PrintWriter(new BufferedWriter(new FileWriter(outputFile, true))); //true -> Append mode
		} catch (IOException e) {
			// The report is then only shown on screen: its file part goes nowhere.
			e.printStackTrace();
			Controller.textArea.append("\n" + outputFile + " could not be written\n");
			reportWriter = new PrintWriter(new StringWriter());
		}

		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date();

		try {
			Controller.textArea.append("\n------------------- VERIFICATION REPORT -------------------");
			String out = "";
			out += "\r\nCalibrator: " + calibrator.cclient.deviceID + "\r\n";
			out += "Time: " + dateFormat.format(date) + "\r\n";
			out += "Gas duration: " + Controller.spinner_gas_duration.getValue() + " minute(s)\r\n\r\n";
			Controller.textArea.append(out);
			reportWriter.append(out);
			for (int i = 0; i < calibrateeList.size(); i++) {
				out = "";
				out += calibrateeList.get(i).deviceID + "\r\n";
				out += "===========\r\n";
				// %n writes the platform line separator, while the header and blank lines use
				// \r\n.
				out += String.format("%-15s %-15s %-15s %-15s%n", "GAS", "STANDARD", "RESULT", "CONCLUSION");
				// Every line appended to verification_reports_details produces one table row. A line
				// with fewer than four space-separated tokens throws ArrayIndexOutOfBounds here. A
				// device with no detail lines gets no rows.
				String[] buf = verification_reports_details[i].split("\n");
				for (String s : buf) {
					if (s.isEmpty()) {
						continue;
					}
					String[] outputs = s.split(" ");
					// Example: the detail line "C2H4 100ppb 98.5 Pass" gives GAS C2H4, STANDARD
					// 100ppb, RESULT 98.5, CONCLUSION Pass; any field after the fourth is dropped.
					out += String.format("%-15s %-15s %-15s %-15s%n", outputs[0], outputs[1], outputs[2], outputs[3]);
				}

				out += "\r\n";
				Controller.textArea.append(out);
				reportWriter.append(out);
			}
			Controller.textArea.append("-----------------------------------------------------------\n");
			reportWriter.append("-----------------------------------------------------------\r\n");
			reportWriter.flush();
		} finally {
			// Closing in finally releases the file even if building a row throws.
			reportWriter.close();
		}

	}

	/**
	 * Creates one empty list per current device, so it must run after calibrateeList is filled;
	 * list i belongs to device i.
	 */
	private void circularBuffer_init(int length) {
		try {
			circularBuffers.clear();
			for (int i = 0; i < calibrateeList.size(); i++) {
				circularBuffers.add(new LinkedList<Float>());
			}
			this.circularBuffer_length = length;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends, then drops the oldest entry once the size exceeds the limit: with length 8, the
	 * ninth sample removes the first one.
	 */
	private void circularBuffer_add(LinkedList<Float> buf, Float number) {
		try {
			buf.add(number);
			if (buf.size() > circularBuffer_length) {
				buf.remove();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sums while emptying the buffer with poll, so a second call without new samples sees an empty
	 * list. An empty list gives 0f/0, which is NaN, and NaN fails every band comparison, so such a
	 * device scores Fail.
	 */
	private float circularBuffer_get_average(LinkedList<Float> buf) {
		float sum = 0;
		int length = buf.size();
		for (int i = 0; i < length; i++) {
			sum += buf.poll();
		}
		return sum / length;
	}

	/**
	 * Zero step. It feeds calibrator gas 4 for the given duration and then sends zero commands for
	 * each sensor selected in the current mode's checkboxes: on the 950 during a verification, those
	 * of the verification tab. On the 900 it uses the calibration checkboxes.
	 */
	public void set_zero_all(long duration) {
		try {
			if (current_state == 0) {
				this.current_state = 1;
				this.start_time = System.currentTimeMillis();
			} else if (this.current_state == 1) {
				check_valve();

				if (RH_state == 1) {
					this.calibrator.cclient.sendPacket("@set humid chamber off\n");
				}
				// The zero reference is always calibrator input gas 4.
				if (this.input_state != 4) {
					this.calibrator.cclient.sendPacket("@set input gas4\n");
				}
				if (this.output_state != 1) {
					this.calibrator.cclient.sendPacket("@set output on\n");
					delay_ms(1000 * (int) Controller.spinner.getValue());
				}
				if (System.currentTimeMillis() - this.start_time > duration) {
					this.current_state = 2;
				}
			} else if (this.current_state == 2) {
				if (is_900 == true) {
					// On the 900, CO2 pct zeroes the lores channel and CO2 ppm the hires channel,
					// matching the span commands in calibrate_gases.
					if (Controller.checkBox_calco2pct.isSelected()) {
						send_and_check("@set co2_lores zero_auto\n", "CO2L");
					}

					if (Controller.checkBox_calco2ppm.isSelected()) {
						send_and_check("@set co2_hires zero_auto\n", "CO2H");
					}

					if (Controller.checkBox_calo2.isSelected()) {
						send_and_check("@set o2g2 zero_auto\n", "set O2");
					}


					if (Controller.checkBox_rh.isSelected()) {
						// Before the humid zero, the inherited humidity and temperature readings
						// are sent between $ signs as external references. Every send_and_check
						// blocks until all devices answer with "RH param".
						send_and_check("@set humid ext_rh $" + rh_sensor.measurement + "$\n", "RH param");
						send_and_check("@set humid ext_t $" + temperature_sensor.measurement + "$\n", "RH param");
						send_and_check("@set humid in zero_auto \n", "RH param");
						send_and_check("@set humid out zero_auto \n", "RH param");
					}

				} else {
					// On the 950, isAutoVerificationOn decides whether the verification or the
					// calibration checkboxes are read.
					if (isAutoVerificationOn ? Controller.cbver950_c2h4.isSelected() : Controller.cbcal950_c2h4.isSelected()) {
						send_and_check("@set c2h4 zero_auto\n", "c2h4");
					}

					if (isAutoVerificationOn ? Controller.cbver950_co2.isSelected() : Controller.cbcal950_co2.isSelected()) {
						send_and_check("@set co2 zero_auto\n", "co2");
					}

					if (isAutoVerificationOn ? Controller.cbver950_o2.isSelected() : Controller.cbcal950_o2.isSelected()) {
						send_and_check("@set o2g2 zero_auto\n", "o2g2");
					}


					if (isAutoVerificationOn ? Controller.cbver950_rh.isSelected() : Controller.cbcal950_rh.isSelected()) {
						send_and_check("@set humid ext_rh $" + rh_sensor.measurement + "$\n", "RH param");
						send_and_check("@set humid ext_t $" + temperature_sensor.measurement + "$\n", "RH param");
						send_and_check("@set humid zero_auto \n", "RH param");
					}
				}


				this.current_state = 3;
				Controller.textArea.append("zero sensors done\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * RH span step: soak with the humidity chamber on and the calibrator input off for duration.
	 * Then send the inherited humidity and temperature as references and ask each device to span
	 * its in sensor, and on the 900 also its out sensor.
	 */
	public void RH_calibration(long duration) {
		try {
			if (this.current_state == 0) {
				this.current_state = 1;
				this.start_time = System.currentTimeMillis();
			} else if (this.current_state == 1) {
				// close the valve of device
				check_valve();

				if (RH_state != 1) {
					this.calibrator.cclient.sendPacket("@set humid chamber on\n");
				}
				if (input_state != 0) {
					this.calibrator.cclient.sendPacket("@set input off\n");
					// Here the wait follows the input change, while the other steps wait after
					// switching the output on.
					delay_ms(1000 * (int) Controller.spinner.getValue());
				}
				if (output_state != 1) {
					this.calibrator.cclient.sendPacket("@set output on\n");
				}
				if (System.currentTimeMillis() - this.start_time > duration) {
					this.current_state = 2;
				}
			} else if (this.current_state == 2) {
				send_and_check("@set humid ext_rh $" + rh_sensor.measurement + "$\n", "RH param");
				send_and_check("@set humid ext_t $" + temperature_sensor.measurement + "$\n", "RH param");
				send_and_check("@set humid in span_auto \n", "RH param");

				if (is_900 == true) {
					send_and_check("@set humid out span_auto\n", "RH param");
				}

				this.current_state = 3;
				Controller.textArea.append("set humid spans done\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void calibrate_gases(int gas_number, long duration, String gas) {
		try {
			if (current_state == 0) {
				this.current_state = 1;
				this.start_time = System.currentTimeMillis();

				if (is_900 == true) {
					if (gas.contains("C2H4") && gas.contains("ppb")) {
						// set key for repeat press
						send_and_check("@setKey,hires,\n", "key");
					}

					if (gas.contains("C2H4") && gas.contains("ppm")) {
						// set key for repeat press
						send_and_check("@setKey,lores,\n", "key");
					}
				}

			} else if (this.current_state == 1) {
				// close the valve of device
				check_valve();

				if (RH_state == 1) {
					this.calibrator.cclient.sendPacket("@set humid chamber off\n");
				}
				if (input_state != gas_number) {
					this.calibrator.cclient.sendPacket("@set input gas" + gas_number + "\n");
				}
				if (output_state != 1) {
					this.calibrator.cclient.sendPacket("@set output on\n");
					delay_ms(1000 * (int) Controller.spinner.getValue());
				}


				if (System.currentTimeMillis() - this.start_time > duration) {
					current_state = 2;
				}
			} else if (this.current_state == 2) {

				if (is_900 == true) {
					if (gas.contains("C2H4") && gas.contains("ppb")) {
						send_and_check("@set span_auto c2h4_hires $" + Controller.spinner_calc2h4ppb.getValue() + "$\n", "C2H4H");
					} else if (gas.contains("C2H4") && gas.contains("ppm")) {
						send_and_check("@set span_auto c2h4_lores $" + Controller.spinner_calc2h4ppm.getValue() + "$\n", "C2H4L");
					} else if (gas.contains("CO2") && gas.contains("ppm")) {
						send_and_check("@set span_auto co2_hires $" + Controller.spinner_calco2ppm.getValue() + "$\n", "CO2H");
					} else if (gas.contains("CO2") && gas.contains("pct")) {
						send_and_check("@set span_auto co2_lores $" + Controller.spinner_calco2pct.getValue() + "$\n", "CO2L");
					} else if (gas.contains("OXYGEN")) {
						send_and_check("@set span_auto o2g2 $" + Controller.spinner_calo2.getValue() + "$\n", "set O2");
					}
				} else {
					if (gas.contains("C2H4") ) {
						send_and_check("@set span_auto c2h4 $" + Controller.spcal950_c2h4.getValue() + "$\n", "c2h4");
					} else if (gas.contains("CO2")) {
						send_and_check("@set span_auto co2 $" + Controller.spcal950_co2.getValue() + "$\n", "co2");
					} else if (gas.contains("OXYGEN")) {
						send_and_check("@set span_auto o2g2 $" + Controller.spcal950_o2.getValue() + "$\n", "o2g2");
					}
				}

				current_state = 3;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends cmd to each device in turn, roughly every 1.1 seconds, until that device's reply
	 * contains response, the device disconnects, or both mode flags are off. Devices with a null
	 * clientID are skipped. Each call also appends cmd to the progress label.
	 */
	public void send_and_check(String cmd, String response) {
		try {
			Controller.progress_label.setText(Controller.progress_label.getText() + "-" + cmd);
			for (ControllerClient device : calibrateeList) {

				if (device.clientID != null) {
					while (true) {
						delay_ms(1000);

						device.sendPacket(cmd);
						delay_ms(100);
						if (device.reponse_message.contains(response)) {
							break;
						}
						if (!device.is_connected) {
							break;
						}
						if (!(isAutoCalibrationOn || isAutoVerificationOn)) {
							break;
						}
					}
					// Clearing the reply keeps an old match from satisfying the next command's
					// check.
					device.reponse_message = "";
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Queries the device's out humidity until the reply contains humid_out and its second
	 * comma-separated field parses as a float. A parse failure only changes the label, and the
	 * query repeats. The method returns 0 when there is no clientID or the loop ends by disconnect
	 * or mode off.
	 */
	private float get_humid_out (ControllerClient device) {
		Controller.progress_label.setText(Controller.progress_label.getText() + "- get humid out");
		float ret = 0;
		try {
			if (device.clientID != null) {
				while (true) {
					delay_ms(1000);

					device.sendPacket("@get humid out \n");
					delay_ms(100);
					if (device.reponse_message.contains("humid_out")) {
						try {
							String[] tokens = device.reponse_message.split(",");
							ret = Float.parseFloat(tokens[1]);
							break;
						}
						catch (Exception e) {
							Controller.progress_label.setText("parsing fail!");
						}
					}
					if (!device.is_connected) {
						break;
					}
					if (!(isAutoCalibrationOn || isAutoVerificationOn)) {
						break;
					}
				}
				device.reponse_message = "";
			}
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Same query for the internal humidity, limited to 10 attempts of about 1.2 seconds each. If
	 * nothing parses, it returns -1, which verify_RH treats as a reason to stop and retry later.
	 */
	private float get_humid_950 (ControllerClient device) {
		Controller.progress_label.setText(Controller.progress_label.getText() + "- get humid ");
		int timeout = 0;
		float ret = -1;
		try {

			if (device.clientID != null) {
				while (true) {
					delay_ms(1000);

					device.sendPacket("@get humid internal\n");
					delay_ms(200);
					if (device.reponse_message.contains("humid_int")) {
						try {
							String[] tokens = device.reponse_message.split(",");
							ret = Float.parseFloat(tokens[1]);
							break;
						}
						catch (Exception e) {
							Controller.progress_label.setText("parsing fail!");
						}
					}
					if (!device.is_connected) {
						break;
					}
					if (!(isAutoCalibrationOn || isAutoVerificationOn)) {
						break;
					}
					timeout++;

					if (timeout >= 10) {
						break;
					}
				}

				Controller.progress_label.setText(Controller.progress_label.getText() + "RH " + ret);
				device.reponse_message = "";
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Out temperature query with no attempt limit; it returns -1 when no value was parsed.
	 */
	private float get_temperature_out(ControllerClient device) {
		float ret = -1;
		Controller.progress_label.setText(Controller.progress_label.getText() + "- get temperature");
		try {

			if (device.clientID != null) {
				while (true) {
					delay_ms(1000);
					device.sendPacket("@get temperature out \n");
					delay_ms(100);

					if (device.reponse_message.contains("temperature_out")) {
						try {
							String[] tokens = device.reponse_message.split(",");
							ret = Float.parseFloat(tokens[1]);
							break;
						}
						catch (Exception e) {
							Controller.progress_label.setText("parsing fail!");
						}
					}
					if (!device.is_connected) {
						break;
					}
					if (!(isAutoCalibrationOn || isAutoVerificationOn)) {
						break;
					}
				}

				device.reponse_message = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Internal temperature query with no attempt limit, so only a parsed value, a disconnect or
	 * both mode flags off end it. -1 means no value was read.
	 */
	private float get_temperature_950(ControllerClient device) {
		float ret = -1;
		Controller.progress_label.setText(Controller.progress_label.getText() + "- get temperature");
		try {

			if (device.clientID != null) {
				while (true) {
					delay_ms(1000);
					device.sendPacket("@get temperature internal \n");
					delay_ms(100);

					if (device.reponse_message.contains("temperature_int")) {
						try {
							String[] tokens = device.reponse_message.split(",");
							ret = Float.parseFloat(tokens[1]);
							break;
						}
						catch (Exception e) {
							Controller.progress_label.setText("parsing fail!");
						}
					}
					if (!device.is_connected) {
						break;
					}
					if (!(isAutoCalibrationOn || isAutoVerificationOn)) {
						break;
					}
				}

				device.reponse_message = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Gate called before each poll of a step. A calibrator pressure error shows a blocking
	 * warning, while a halt or a calibrator disconnect simply refuses; each of these resets
	 * current_state to 0, so the step restarts with a new timer. Otherwise it updates the status
	 * label and progress bar and returns true, even if that update throws.
	 */
	public boolean check_calibration_status(String sensor) {
		try {
			if (this.error_state != 0) {
				Toolkit.getDefaultToolkit().beep();
				if (this.error_state == 1) {
					JOptionPane.showMessageDialog(null,
						"Low Pressure on " + sensor + "!\n" + "Adjust Pressure then click OK to proceed.",
						"CALIBRATOR ERROR", JOptionPane.WARNING_MESSAGE);

				} else if (this.error_state == 2) {
					JOptionPane.showMessageDialog(null,
						"High Pressure on " + sensor + "!\n" + "Adjust Pressure then click OK to proceed.",
						"CALIBRATOR ERROR", JOptionPane.WARNING_MESSAGE);
				}
				this.current_state = 0;
				return false;
			}
			if (isHalted) {
				Controller.progress_label.setText("Status: HALTED !");
				current_state = 0;
				return false;
			}
			if (isAutoCalibrationOn) {
				Controller.progress_label.setText("Status: Calibrating " + sensor);
			} else if (isAutoVerificationOn) {
				Controller.progress_label.setText("Status: Verifying " + sensor);
			}
			if (!this.calibrator.cclient.is_connected) {
				this.current_state = 0;
				return false;
			}

			Controller.progressBar.setValue(current_state + progress_status * 3);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Same retry as send_and_check but for the calibrator alone: it resends every 200 ms with no
	 * pause before the first send. When both mode flags are false, it sends once and returns.
	 */
	public void send_and_check_calibrator(String cmd, String expected_response) {
		try {
			ControllerClient calibrator_client = this.calibrator.cclient;

			if (calibrator_client.clientID != null) {
				while (true) {
					calibrator_client.sendPacket(cmd);
					delay_ms(200);

					if (calibrator_client.reponse_message.contains(expected_response)) {
						break;
					}
					if (!calibrator_client.is_connected) {
						break;
					}
					if (!isAutoCalibrationOn && !isAutoVerificationOn) {
						break;
					}
				}
				calibrator_client.reponse_message = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An interrupt ends the sleep early and is only printed.
	 */
	public void delay_ms(long delay) {
		try {
			Thread.sleep(delay);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the amount of water vapour fixed and rescales it by the ratio of two saturation
	 * pressures. p0 cancels in that ratio, so only deltaH, R and the Kelvin temperatures shape the
	 * result. Example: 50 % at 25 °C seen at 20 °C gives 50 * exp(43760/8.314 * (1/293 - 1/298)) ≈
	 * 67.6; results of 100 or more return 100.
	 */
	float calculate_rh2(float rh1, float t1, float t2) {
		// convert relative humidity rh1 measured at temperature t1 to the relative humidity at temperature t2
		// t1, t2: temperature in Celsius degree
		double p0 = 1113360648;  //pre-exponential constant
		double deltaH = 43760;  // in J/mol
		double R = 8.314;  // universal gas constant
		//calculate saturation vapor pressure
		t1 = t1 + 273;
		t2 = t2 + 273;
		double sat_p1 = p0 * Math.exp(-deltaH / (R * (t1)));
		double sat_p2 = p0 * Math.exp(-deltaH / (R * (t2)));
		// then calculate relative humidity
		double vapor = sat_p1 * (rh1 / 100.0);
		double result = vapor / sat_p2 * 100;
		if (result >= 100) {
			return 100;
		} else {
			return (float) result;
		}
	}

	/**
	 * On the 900 only, for each device with a clientID, it sends the Loop key while the board
	 * reports Loop CLOSED, and the chIN or chOUT key while that chamber reports ON. It does this
	 * at most once per 7 seconds however often it is polled; the 950 gets no keys.
	 */
	private void check_valve() {
		if( (System.currentTimeMillis() - check_valve_last_called) > 7000) {
			check_valve_last_called = System.currentTimeMillis();
			try {
				if (is_900 == true) {
					for (ControllerClient device : calibrateeList) {
						if (device.clientID != null) {
							if (device.board.Loop.equals("CLOSED")) {
								device.sendPacket("@setKey,Loop,\n");
							}
							if(device.board.ChamberIN.equals("ON")) {
								device.sendPacket("@setKey,chIN,\n");
							}

							if(device.board.ChamberOUT.equals("ON")) {
								device.sendPacket("@setKey,chOUT,\n");
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Counterpart used during C2H4 zeroing on both models: it sends the Loop key while Loop reads
	 * OPEN and the chamber keys while they read ON, at most once per 7 seconds.
	 */
	private void device_zero_valve_set() {
		if( (System.currentTimeMillis() - device_zero_valve_set_last_called) > 7000) {
			device_zero_valve_set_last_called = System.currentTimeMillis();
			try {
				for (ControllerClient device : calibrateeList) {
					if (device.clientID != null) {
						if (device.board.Loop.equals("OPEN")) {
							device.sendPacket("@setKey,Loop,\n");
						}
						if(device.board.ChamberIN.equals("ON")) {
							device.sendPacket("@setKey,chIN,\n");
						}

						if(device.board.ChamberOUT.equals("ON")) {
							device.sendPacket("@setKey,chOUT,\n");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
