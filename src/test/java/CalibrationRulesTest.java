import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class CalibrationRulesTest {

	@Test
	public void rhIsCarriedToTheReferenceTemperatureAndCappedAtSaturation() {
		Calibration calibration = new Calibration();
		// Equal temperatures leave RH unchanged.
		assertEquals(50f, calibration.calculate_rh2(50, 25, 25), 0.001f);
		// the same vapour is relatively wetter where it is cooler, drier where it is warmer
		float cooler = calibration.calculate_rh2(50, 25, 20);
		assertTrue(cooler > 65 && cooler < 70, "" + cooler);
		assertTrue(calibration.calculate_rh2(50, 20, 25) < 50);
		// 90 % carried from 30 °C down to 20 °C would exceed saturation, so the result is held at
		// 100.
		assertEquals(100f, calibration.calculate_rh2(90, 30, 20));
	}
}
