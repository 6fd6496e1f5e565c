import java.util.Date;

/**
 * The C2H4 stabilization state of one analyser, from the STAB fields of its data lines.
 */
public class Stabilization {
	public Board stabilizer = null;
	public float C2H4gain = 0;
	public float C2H4offset = 0;
	public float C2H4gain_previous = 0;
	public int state = 0;
	public int count = 0;
	public Date duration;
}
