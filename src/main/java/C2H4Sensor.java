/**
 * A C2H4 reading with the parameters that the "@set c2h4 gain|offset|stabilize_thd" commands set.
 */
public class C2H4Sensor extends Board.Sensor {
	public float gain = 0;
	public float offset = 0;
	public float stabilize_thd = 0;
	public MonitorClient client;

	public C2H4Sensor(MonitorClient client) {
		this.client = client;
	}

	/**
	 * Reads "gain,offset,stabilize_thd"; a value that does not parse throws NumberFormatException.
	 */
	public void getC2H4Params(String value) {
		// Fewer than three fields throws ArrayIndexOutOfBoundsException, and fields past the third
		// are ignored. A throw part-way leaves the earlier parameters already updated.
		String[] params = value.split(",");
		gain = Float.parseFloat(params[0].trim());
		offset = Float.parseFloat(params[1].trim());
		stabilize_thd = Float.parseFloat(params[2].trim());
	}

	public void printParams() {
		client.printDebugMessage("C2H4", "gain " + gain + " offset " + offset + " stabilize_thd " + stabilize_thd);
	}
}
