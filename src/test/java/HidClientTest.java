/*
 * Runs a ControllerClientUSB on a USBHIDdev whose HIDDevice is FakeHidDevice, which hands each
 * written command to a DeviceStandIn and returns its answers through read. The test checks that
 * the client registers the device by the ID it reports, fills its board from the data replies and
 * sends later commands as 33-byte reports. It then unplugs the device so the client's thread ends
 * and closes it.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.codeminders.hidapi.HIDDevice;
import com.codeminders.hidapi.USBHIDdev;

public class HidClientTest {

	/**
	 * The library's device with its native I/O played by the device stand-in: written reports
	 * carry commands after the report number, replies come back as 64-byte input reports.
	 */
	static class FakeHidDevice extends HIDDevice {
		DeviceStandIn device;
		String command = "";
		String replies = "";
		List<Integer> report_sizes = Collections.synchronizedList(new ArrayList<Integer>());
		boolean unplugged = false;
		boolean closed = false;

		FakeHidDevice(DeviceStandIn device) {
			super(0);
			this.device = device;
		}

		@Override
		public synchronized int write(byte[] data) {
			// Byte 0 is the report number, so the text starts at offset 1; a command may arrive
			// over several writes and waits in command until a newline completes it.
			report_sizes.add(data.length);
			command += new String(data, 1, data.length - 1);
			while (command.contains("\n")) {
				String line = command.substring(0, command.indexOf('\n')).trim();
				command = command.substring(command.indexOf('\n') + 1);
				device.received.add(line);
				replies += device.answer(line) + "\n";
			}
			// Whatever follows the last newline stays for the next write, and trim removes the NUL
			// padding after it.
			command = command.trim();
			return data.length;
		}

		@Override
		public synchronized int read(byte[] buf) {
			// Replies leave in chunks of up to 64 bytes, one input report each, e.g. 100 waiting
			// characters go out as 64 and then 36.
			int n = Math.min(64, replies.length());
			System.arraycopy(replies.getBytes(), 0, buf, 0, n);
			replies = replies.substring(n);
			return n;
		}

		@Override
		public int readTimeout(byte[] buf, int milliseconds) {
			if (unplugged) {
				// the native method throws IOException though its Java form declares none
				HidClientTest.<RuntimeException>sneakyThrow(new IOException("HID device is not connected"));
			}
			int n = read(buf);
			// An empty read sleeps 20 ms so that a client polling in a loop does not spin.
			if (n == 0) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
			}
			return n;
		}

		@Override
		public void close() {
			closed = true;
		}
	}

	@SuppressWarnings("unchecked")
	static <E extends Throwable> void sneakyThrow(Throwable e) throws E {
		throw (E) e;
	}

	@Test
	public void hidDeviceRegistersAndItsReadingReachesItsBoard() throws Exception {
		TestWindow.get();
		Controller.spinner.setValue(1);
		DeviceStandIn device = new DeviceStandIn("CI900-61", "c2h4=3.25", "co2=420.0");
		FakeHidDevice hid = new FakeHidDevice(device);
		USBHIDdev port = new USBHIDdev(0x0483, 0x9502, (byte) 0, "fake-hid-path");
		port.hid_dev = hid;
		port.is_opened = true;
		// as Controller.scan_USBHID starts a client on a device it opened
		ControllerClient client = new ControllerClientUSB(port, Controller.server0.client_list);
		Controller.server0.client_list.add(client);
		client.start();
		try {
			assertTrue(TestWindow.waitFor(15000, () -> Controller.list_model_clients.contains("CI900-61")));
			assertEquals("@get ID", device.received.get(0));
			assertTrue(TestWindow.waitFor(10000, () -> client.board.c2h4_sensor.measurement == 3.25f));
			assertEquals(420.0f, client.board.co2_sensor.measurement);
			// after the unpadded ID request every command goes out as report number + 32 bytes
			assertTrue(hid.report_sizes.size() > 1);
			assertTrue(hid.report_sizes.subList(1, hid.report_sizes.size()).stream().allMatch(n -> n == 33));
		} finally {
			// readTimeout then throws, which is expected to end the client's thread before join
			// gives up after 10 s; the client is also removed from the shared lists.
			hid.unplugged = true;
			client.join(10000);
			Controller.server0.client_list.remove(client);
			Controller.list_model_clients.removeElement("CI900-61");
		}
		assertTrue(hid.closed);
	}
}
