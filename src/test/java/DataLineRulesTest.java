/*
 * Feeds raw text lines straight into a ControllerClient's processPacket and a MonitorClient's
 * processReceivedMessage_no_json, then reads the board fields and the shared text area to check
 * how each line layout is taken apart.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

public class DataLineRulesTest {

	@Test
	public void dataLinesOfEachLayoutFillTheBoard() throws Exception {
		TestWindow.get();
		// The client gets its own empty list and is given a Board and a chart by hand, as no
		// connection is made.
		ControllerClient client = new ControllerClient(new ArrayList<ControllerClient>());
		client.board = new Board(client);
		client.charts = new XYchart(XYchart.CHART_TYPE.GASES, null);

		// a CI900 line of 25 fields has its valves at 22 to 24
		client.processPacket("CI900-71,data,1,0,1.5,0,400,20.9,24.0,55.0,101.0,98.0,0,0,0,0,0,0,0,0,0,0,ON,OFF,CLOSED");
		assertTrue(client.is_packet_valid);
		assertEquals(1.5f, client.board.c2h4_sensor.measurement);
		assertEquals(98.0f, client.board.flow_sensor.measurement);
		assertEquals("ON", client.board.ChamberIN);
		assertEquals("CLOSED", client.board.Loop);

		// an F950 reports O2 before CO2 and RH before T; N/A keeps the last T and RH
		client.processPacket("F950-71,data,1,0,0,2.5,19.5,4.1,N/A,N/A,250");
		// The temperature 24.0 and RH 55.0 kept here are the ones the CI900 line set just before,
		// so the two processPacket calls must stay in this order.
		assertEquals(19.5f, client.board.o2_sensor.measurement);
		assertEquals(4.1f, client.board.co2_sensor.measurement);
		assertEquals(24.0f, client.board.temperature_sensor.measurement);
		assertEquals(55.0f, client.board.rh_sensor.measurement);
		assertEquals("N/A", client.board.Loop);

		client.processPacket("CI900-71,data,idle");
		assertFalse(client.board.is_active);

		// other replies are logged, unless they say OK
		client.processPacket("CI900-71 zero done with warning");
		client.processPacket("CI900-71 key Loop OK");
		assertTrue(Controller.textArea.getText().contains("\nCI900-71 zero done with warning"));
		assertFalse(Controller.textArea.getText().contains("key Loop OK"));
	}

	@Test
	public void monitorClientTakesDataLinesOnceHelloHasGivenItABoard() throws Exception {
		TestWindow.get();
		MonitorClient client = new MonitorClient(new ArrayList<MonitorClient>());
		String line = "CI900-72,data,1,0,1.5,0,400,20.9,24.0,55.0,101.0,98.0,ON,OFF,CLOSED";
		// This first copy comes before hello and is expected to be dropped because the client has
		// no board yet; only the second copy fills it.
		client.processReceivedMessage_no_json(line);
		client.processReceivedMessage_no_json("CI900-72:hello");
		// Cancelling the client's timer keeps its scheduled tasks from running during the test.
		client.timer.cancel();
		client.processReceivedMessage_no_json(line);
		assertEquals(1.5f, client.board.c2h4_sensor.measurement);
		assertEquals("CLOSED", client.board.Loop);
	}
}
