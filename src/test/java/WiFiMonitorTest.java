import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

public class WiFiMonitorTest {

	@Test
	public void wifiDeviceIsListedShownAndLogged() throws Exception {
		Controller window = TestWindow.get();
		Controller.spinner.setValue(1);
		DeviceStandIn device = TestWindow.connect("CI900-7", "c2h4=1.25", "co2=400.5", "o2=20.9", "t=24.5", "rh=55.5",
				"flow=98.0");
		assertTrue(Controller.textArea.getText().contains("CI900-7 connected in WIFI mode"));
		TestWindow.select("CI900-7");

		assertTrue(TestWindow.waitFor(10000, () -> window.C2H4Value.getText().equals("1.25ppm")));
		assertEquals(" CO2 400.5%(ppm)", window.CO2Value.getText());
		assertEquals("  O2 20.9%", window.O2Value.getText());
		assertEquals(" T 24.5C", window.TemperatureValue.getText());
		assertEquals("RH 55.5%", window.RHValue.getText());
		assertEquals("Flow 98.0ml/min", window.FlowrateValue.getText());
		assertEquals("OFF", window.ChamberInBtn.getText());
		assertEquals("OFF", Controller.ChamberOutBtn.getText());
		assertEquals("OPEN", window.LoopBtn.getText());
		assertTrue(TestWindow.waitFor(5000, () -> {
			try {
				return Files.readAllLines(Paths.get(System.getProperty("user.home"), "data.csv")).stream()
						.anyMatch(l -> l.startsWith("CI900-7,data,") && l.contains(",1.25,0,400.5,20.9,24.5,55.5,"));
			} catch (java.io.IOException e) {
				return false;
			}
		}));

		// a reading that doesn't parse drops the line; the client goes on with the next ones
		ControllerClient client = TestWindow.client("CI900-7");
		device.readings.put("co2", "4x0");
		// Waiting for more than one new received line means the client kept polling after getting
		// the line it could not parse.
		int received = device.received.size();
		assertTrue(TestWindow.waitFor(5000, () -> device.received.size() > received + 1));
		assertEquals(400.5f, client.board.co2_sensor.measurement);
		device.readings.put("co2", "500.0");
		assertTrue(TestWindow.waitFor(10000, () -> window.CO2Value.getText().equals(" CO2 500.0%(ppm)")));
		assertTrue(client.isAlive());

		device.send("doneTCP");
		assertTrue(TestWindow.waitFor(5000, () -> !Controller.list_model_clients.contains("CI900-7")));
		device.socket.close();
	}
}
