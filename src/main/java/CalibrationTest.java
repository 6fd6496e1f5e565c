/**
 * Calibration parameters a calibrator reports: "state,IN valve open,device loop open" (0/1 flags).
 */
public class CalibrationTest {
	public int state = 0;
	public boolean is_calibrator_open_IN_valve = false;
	public boolean is_device_open_loop = false;

	public void getParams(String value) {
		String[] params = value.split(",");
		state = Integer.parseInt(params[0].trim());
		// Only 1 counts as open; 0, 2 or any other number reads as closed. Fewer than three fields
		// throws.
		is_calibrator_open_IN_valve = Integer.parseInt(params[1].trim()) == 1;
		is_device_open_loop = Integer.parseInt(params[2].trim()) == 1;
	}
}
