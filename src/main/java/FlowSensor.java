/**
 * A flow reading in ml/min, with the device's flow unit (mL/pulse).
 */
public class FlowSensor extends Board.Sensor {
	public float flow_unit = 0;
	public MonitorClient client;

	public FlowSensor(MonitorClient client) {
		this.client = client;
	}

	/**
	 * Returns 1 when the value parses into measurement, 0 when it does not.
	 */
	public int getFlow(String value) {
		try {
			// A value that does not parse leaves measurement at its previous reading. trim lets "
			// 80 " read as 80.
			measurement = Float.parseFloat(value.trim());
			return 1;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void printMeasurement() {
		client.printDebugMessage("Flow", measurement + " ml/min");
	}
}
