/**
 * The board of a C2H4 calibrator; its flow must stay within 50 to 100 ml/min.
 */
public class C2H4Calibrator extends Board {
	public boolean checkFlow() {
		// Both limits count as in range: 50 and 100 pass, 49.9 and 100.1 fail.
		return flow_sensor.measurement >= 50 && flow_sensor.measurement <= 100;
	}
}
