/*
 * Builds one line of text from a MonitorClient's deviceID, adds its calibration state and flags
 * when a CalibrationTest is present and its calibrator's C2H4 gain, offset and flow when present,
 * and puts that line in a single label each time updateInfo is called.
 */
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows a MonitorClient's calibration state, C2H4 parameters and flow.
 */
public class DevicePanel extends JPanel {
	public MonitorClient client;
	public JLabel info = new JLabel();

	public DevicePanel(MonitorClient client) {
		this.client = client;
		add(info);
	}

	public void updateInfo() {
		String text = client.deviceID;
		if (client.calibration != null) {
			text += " state " + client.calibration.state + " IN valve " + client.calibration.is_calibrator_open_IN_valve
					+ " loop " + client.calibration.is_device_open_loop;
		}
		if (client.c2h4calibrator != null) {
			text += " C2H4 gain " + client.c2h4calibrator.c2h4_sensor.gain + " offset " + client.c2h4calibrator.c2h4_sensor.offset
					+ " flow " + client.c2h4calibrator.flow_sensor.measurement;
		}
		info.setText(text);
	}
}
