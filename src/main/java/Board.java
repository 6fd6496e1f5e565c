/**
 * The latest readings of one device. ControllerClient.processPacket fills them from the device's
 * data lines; Calibration extends it and runs as the automatic calibration thread.
 */
public class Board extends Thread {
	public ControllerClient cclient = null;
	public MonitorClient mclient = null;
	public C2H4Sensor c2h4_sensor;
	public Sensor co2_sensor = new Sensor();
	public Sensor o2_sensor = new Sensor();
	public Sensor temperature_sensor = new Sensor();
	public Sensor rh_sensor = new Sensor();
	public Sensor pressure_sensor = new Sensor();
	public FlowSensor flow_sensor;
	// valve states as the device reports them, e.g. "ON", "OFF", "OPEN", "CLOSED"
	public String ChamberIN = "";
	public String ChamberOUT = "";
	public String Loop = "";
	public boolean is_active = false;

	/**
	 * One reading of a sensor.
	 */
	public static class Sensor {
		public float measurement = 0;
	}

	public Board() {
		// Every constructor ends here, so c2h4_sensor and flow_sensor are never null. Through this
		// path their MonitorClient is null.
		this((MonitorClient) null);
	}

	public Board(ControllerClient client) {
		// this() sets mclient to null before cclient is set, so a board built this way holds only
		// the ControllerClient.
		this();
		cclient = client;
	}

	public Board(MonitorClient client) {
		mclient = client;
		c2h4_sensor = new C2H4Sensor(client);
		flow_sensor = new FlowSensor(client);
	}
}
