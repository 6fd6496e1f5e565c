/*
 * Stand-in for the devices the Controller talks to, since none exists here: a CI900 or F950 gas
 * analyser, a CALI calibrator or a STAB stabilizer, by its ID. It speaks the plain-text protocol
 * over TCP (WiFi) or a serial port (e.g. one end of a socat pty pair): it answers "@get ID" with
 * "<ID>:hello" (over TCP it also says hello when it connects), "@get data" with one data line of
 * its type built from its current state, an F950's "@get param_csv" with its parameter line, and
 * every other command with one line holding the word the program waits for. It prints each line
 * it receives. The tests compile it in as their device.
 *
 *   java stubs/DeviceStandIn.java <ID> tcp <host> <port> [name=value ...]
 *   java stubs/DeviceStandIn.java <ID> serial <path> [name=value ...]
 *
 * Readings (name=value, default 0): c2h4 co2 o2 t rh pressure flow flow_unit error; a CI900 given
 * gain= also sends the stabilizer fields gain offset state count.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceStandIn {
	public String id;
	public String type;
	public Map<String, String> readings = new HashMap<String, String>();
	// analyser valves, toggled by @setKey
	public String chamber_in = "OFF";
	public String chamber_out = "OFF";
	public String loop = "OPEN";
	// calibrator state, set by @set input / output / humid chamber
	public int input_gas = 0;
	public int output = 0;
	public int humid_chamber = 0;
	public List<String> received = Collections.synchronizedList(new ArrayList<String>());
	public Socket socket;
	private OutputStream out;
	private int samples = 0;

	public DeviceStandIn(String id, String... readings) {
		this.id = id;
		for (String t : new String[] { "CI900", "F950", "STAB", "CALI" }) {
			if (type == null && id.contains(t)) {
				type = t;
			}
		}
		for (String r : readings) {
			this.readings.put(r.substring(0, r.indexOf('=')), r.substring(r.indexOf('=') + 1));
		}
	}

	public static void main(String[] args) throws IOException {
		int first = args[1].equals("tcp") ? 4 : 3;
		String[] readings = new String[args.length - first];
		System.arraycopy(args, first, readings, 0, readings.length);
		DeviceStandIn device = new DeviceStandIn(args[0], readings);
		if (args[1].equals("tcp")) {
			device.tcp(args[2], Integer.parseInt(args[3]));
		} else {
			device.serve(new FileInputStream(args[2]), new FileOutputStream(args[2]));
		}
	}

	public String reading(String name) {
		return readings.containsKey(name) ? readings.get(name) : "0";
	}

	/** Connects to the Controller's server, says hello and serves until the socket closes. */
	public void tcp(String host, int port) throws IOException {
		socket = new Socket(host, port);
		out = socket.getOutputStream();
		send(id + ":hello");
		serve(socket.getInputStream(), out);
	}

	public void serve(InputStream in, OutputStream out) throws IOException {
		this.out = out;
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			System.out.println(id + " received: " + line);
			received.add(line);
			send(answer(line));
		}
	}

	public synchronized void send(String line) throws IOException {
		out.write((line + "\n").getBytes());
		out.flush();
	}

	public String answer(String cmd) {
		if (cmd.startsWith("@get ID")) {
			return id + ":hello";
		}
		if (cmd.startsWith("@get data")) {
			return dataLine();
		}
		if (cmd.startsWith("@get param_csv")) {
			String line = id + ",param_csv";
			for (int i = 2; i < 17; i++) {
				line += ",0";
			}
			return line + "," + reading("flow_unit");
		}
		if (cmd.startsWith("@get humid internal")) {
			return "humid_int," + reading("rh");
		}
		if (cmd.startsWith("@get humid out")) {
			return "humid_out," + reading("rh");
		}
		if (cmd.startsWith("@get temperature internal")) {
			return "temperature_int," + reading("t");
		}
		if (cmd.startsWith("@get temperature out")) {
			return "temperature_out," + reading("t");
		}
		if (cmd.startsWith("@setKey,")) {
			String key = cmd.split(",")[1];
			if (key.equals("Loop")) {
				loop = loop.equals("OPEN") ? "CLOSED" : "OPEN";
			} else if (key.equals("chIN")) {
				chamber_in = chamber_in.equals("ON") ? "OFF" : "ON";
			} else if (key.equals("chOUT")) {
				chamber_out = chamber_out.equals("ON") ? "OFF" : "ON";
			}
			return id + " key " + key + " OK";
		}
		if (type.equals("CALI")) {
			if (cmd.startsWith("@set input")) {
				input_gas = cmd.contains("gas") ? Integer.parseInt(cmd.substring(cmd.indexOf("gas") + 3).trim()) : 0;
			} else if (cmd.startsWith("@set output")) {
				output = cmd.contains(" on") ? 1 : 0;
			} else if (cmd.startsWith("@set humid chamber")) {
				humid_chamber = cmd.contains(" on") ? 1 : 0;
			}
			if (cmd.startsWith("@set")) {
				return id + " param OK";
			}
		}
		String word = cmd.substring(1);
		String[][] words = { { "c2h4_hires", "C2H4H" }, { "c2h4_lores", "C2H4L" }, { "co2_hires", "CO2H" },
				{ "co2_lores", "CO2L" }, { "autosave", "autosave" }, { "@set humid", "RH param" } };
		for (String[] w : words) {
			if (cmd.contains(w[0])) {
				word = w[1];
			}
		}
		if (cmd.contains("o2g2")) {
			word = type.equals("CI900") ? "set O2" : "o2g2";
		}
		return id + " " + word + " OK";
	}

	public String dataLine() {
		samples++;
		if (type.equals("CI900")) {
			String line = id + ",data," + samples + ",0," + reading("c2h4") + ",0," + reading("co2") + "," + reading("o2")
					+ "," + reading("t") + "," + reading("rh") + "," + reading("pressure") + "," + reading("flow");
			if (readings.containsKey("gain")) {
				return line + ",0,0,0,0,0,0,0,0,0,STAB," + chamber_in + "," + chamber_out + "," + loop + ","
						+ reading("gain") + "," + reading("offset") + "," + reading("state") + "," + reading("count");
			}
			return line + "," + chamber_in + "," + chamber_out + "," + loop;
		}
		if (type.equals("F950")) {
			return id + ",data," + samples + ",0,0," + reading("c2h4") + "," + reading("o2") + "," + reading("co2") + ","
					+ reading("rh") + "," + reading("t") + "," + reading("flow");
		}
		if (type.equals("CALI")) {
			return id + ",data," + input_gas + "," + output + "," + humid_chamber + "," + reading("rh") + "," + reading("t")
					+ "," + reading("flow") + "," + reading("error");
		}
		return id + ",data,idle";
	}
}
