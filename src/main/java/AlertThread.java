import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Shows one alert window of a MonitorClient until the window is closed. Type 0 is a calibration
 * state alert, type 1 a CI900 flow alert, type 2 a calibrator flow alert.
 */
public class AlertThread extends Thread {
	public MonitorClient client;
	public int type;
	public JFrame myFrame;
	public JLabel label;
	public int alert_calibration_state = 0;

	public AlertThread(MonitorClient client, int type) {
		this.client = client;
		this.type = type;
		String title;
		if (type == 0) {
			title = "Calibration alert";
		} else if (type == 1) {
			title = "CI900 flow out of range";
		} else {
			title = "Calibrator flow out of range";
		}
		myFrame = new JFrame(client.deviceID + ": " + title);
		myFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		label = new JLabel(title, SwingConstants.CENTER);
		label.setFont(new Font("Tahoma", Font.BOLD, 16));
		myFrame.getContentPane().add(label, BorderLayout.CENTER);
		myFrame.setBounds(200, 200, 400, 150);
	}

	public void setAlertCalibrationState(int state) {
		alert_calibration_state = state;
	}

	public void setAlertMessage(String message) {
		label.setText(message);
	}

	@Override
	public void run() {
		myFrame.setVisible(true);
		myFrame.toFront();
		// The thread lives only while the frame is displayable. DISPOSE_ON_CLOSE makes closing the
		// window end this loop within 500 ms.
		while (myFrame.isDisplayable()) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// An interrupt ends the thread but leaves the window on screen.
				return;
			}
		}
	}
}
