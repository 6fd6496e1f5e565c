/*
 * Drives the serial connection end to end against a socat pty pair. A DeviceStandIn thread answers
 * on one end while connectUSBSerial opens the other from the port combo box. The test then checks
 * that the device is registered, its readings arrive, a second connect on the same port is
 * refused, an unopenable path is reported, and a client whose device never replies shuts down once
 * removed.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.jupiter.api.Test;

public class SerialConnectionTest {

	@Test
	public void serialPortOpensRegistersTheDeviceAndRefusesWhatItCannotOpen() throws Exception {
		Controller window = TestWindow.get();
		// a pty pair stands in for the serial port: the program opens one end, the device the other
		File port = new File("target/ttyUSB-controller").getAbsoluteFile();
		File device_end = new File("target/ttyUSB-device").getAbsoluteFile();
		// socat must be on the PATH, and both links appear only after socat has made the ptys,
		// which is why the next line waits for them.
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + device_end)
				.inheritIO().start();
		Process silent_socat = null;
		try {
			assertTrue(TestWindow.waitFor(5000, () -> port.exists() && device_end.exists()));
			DeviceStandIn device = new DeviceStandIn("CI900-11", "c2h4=2.5", "co2=410.0");
			// serve blocks reading lines until the pty closes, so it runs on a daemon thread that
			// cannot keep the JVM alive after the test.
			Thread thread = new Thread(() -> {
				try {
					device.serve(new FileInputStream(device_end), new FileOutputStream(device_end));
				} catch (java.io.IOException e) {
					// the pty went away
				}
			});
			thread.setDaemon(true);
			thread.start();

			// connectUSBSerial works from the selected combo box item, so adding, selecting and
			// connecting happen in one task on the Swing thread.
			EventQueue.invokeAndWait(() -> {
				window.comboBox.addItem(port.getPath());
				window.comboBox.setSelectedItem(port.getPath());
				window.connectUSBSerial();
			});
			assertTrue(TestWindow.waitFor(10000, () -> Controller.list_model_clients.contains("CI900-11")));
			// The ID query is the first line the device receives, before any data polling.
			assertEquals("@get ID", device.received.get(0));
			ControllerClient client = TestWindow.client("CI900-11");
			assertTrue(TestWindow.waitFor(10000, () -> client.board.c2h4_sensor.measurement == 2.5f));
			assertEquals(410.0f, client.board.co2_sensor.measurement);

			// Connecting the same port again only logs a message, and that message joins the
			// device ID, the mode and the path.
			EventQueue.invokeAndWait(() -> window.connectUSBSerial());
			assertTrue(Controller.textArea.getText().contains("CI900-11-USBCOM" + port.getPath() + "-Thread client already exists!"));
			client.remove_client();

			String missing = new File("target/ttyUSB-missing").getAbsolutePath();
			EventQueue.invokeAndWait(() -> {
				window.comboBox.addItem(missing);
				window.comboBox.setSelectedItem(missing);
				window.connectUSBSerial();
			});
			// endsWith makes sure the failure is the latest text in the log.
			assertTrue(Controller.textArea.getText().endsWith(missing + " Port Open failed!"));

			// a device that never says hello: its client, once removed, stops asking for the ID
			File silent = new File("target/ttyUSB-silent").getAbsoluteFile();
			// Nothing reads or writes the other pty, so the ID queries on this port are never
			// answered.
			silent_socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + silent,
					"pty,raw,echo=0,link=" + new File("target/ttyUSB-nobody").getAbsolutePath()).inheritIO().start();
			assertTrue(TestWindow.waitFor(5000, () -> silent.exists()));
			EventQueue.invokeAndWait(() -> {
				window.comboBox.addItem(silent.getPath());
				window.comboBox.setSelectedItem(silent.getPath());
				window.connectUSBSerial();
			});
			// The newest entry in the server's client list is the one just made for the silent
			// port.
			ControllerClient waiting = Controller.server0.client_list.get(Controller.server0.client_list.size() - 1);
			assertTrue(waiting.connection_mode.endsWith(silent.getPath()));
			Thread.sleep(1500);
			waiting.remove_client();
			waiting.join(5000);
			assertFalse(waiting.isAlive());
		} finally {
			// Destroying socat in finally removes the ptys even when an assertion failed.
			socat.destroy();
			if (silent_socat != null) {
				silent_socat.destroy();
			}
		}
	}
}
