/*
 * Base connection handler for one attached device: it parses incoming JSON packets or text lines,
 * registers the device, updates its Board readings, Calibration or Stabilization state, and feeds
 * the gas chart. The transport methods (run, sendPacket, closeConnection) are empty or print a
 * notice here and are filled in by subclasses. A device becomes known through a handshake: a JSON
 * registration packet or a hello line sets deviceID and clientID, creates the Board and starts the
 * ping task. Data lines can be parsed only after that, since processPacket uses board, charts,
 * stabilization and calibration. Clients find each other through client_list and
 * Controller.server0.client_list.
 */
import com.codeminders.hidapi.USBHIDdev;

import java.util.List;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import jssc.SerialPort;

import org.json.simple.parser.ParseException;

public class ControllerClient extends Thread {
	public String clientID = null;
	public String deviceID = null;
	public String devType = null;
	public String networkID;
	public String password;
	public int chart_index = 0;
	public XYchart charts;
	public List<ControllerClient> client_list = null;
	/**
	 * Packets routed here by another client's forwardPacket; with capacity 32, a full queue makes
	 * put in the forwarding thread wait.
	 */
	public BlockingQueue<Packet> InQueue;
	public boolean is_packet_valid = false;
	// thread variables
	public boolean is_thread_running;
	public boolean is_connected = false;
	public Timer timer = null;
	public final int PING_INTERVAL = 5000;
	/**
	 * Liveness budget: processPacket and USB hello lines reset connection_alive to this value, and
	 * subclass send or read errors count it down; the USB receive loop stops once it reaches zero.
	 */
	public int MAX_CONNECTION_ALIVE = 5;
	public int connection_alive = MAX_CONNECTION_ALIVE;
	public Board board;
	public Calibration calibration;
	public Stabilization stabilization = null;
	public C2H4Calibrator c2h4calibrator;
	public final String CI900_PREFIX = "CI900";
	public final String CALI_PREFIX = "CALI";
	public final String STAB_PREFIX = "STAB";
	/**
	 * Selects JSON Packet handling (processReceivedMessage, processQueue) instead of the plain
	 * text line protocol.
	 */
	public boolean connection_json = false;
	public String connection_mode = null;
	public DevicePanel panel_client = null;
	public AlertThread state_alert_thread = null;
	public AlertThread ci900_flow_alert_thread = null;
	public AlertThread calibrator_flow_alert_thread = null;
	/**
	 * Holds the last accepted ASCII line, whether it was a hello, data or any other reply.
	 */
	public String reponse_message = "";
	public SerialPort serialPort;
	public USBHIDdev HIDport;
	
	/**
	 * Only prepares shared state; the thread is not started, and is_thread_running stays false
	 * until a subclass run sets it.
	 */
	public ControllerClient(List<ControllerClient> clients) {
		setName("client");
		client_list = clients;
		InQueue = new ArrayBlockingQueue<Packet>(32);
		timer =  null;
		is_thread_running = false;
	}

	public void run() {

	}

	/**
	 * Handles one JSON line: a checksummed packet addressed to HOST with object_property 2
	 * registers the sender, any other valid packet is routed to another client, and parse or
	 * checksum failures are only logged.
	 */
	public void processReceivedMessage(String input_string) {
		Packet receivedPacket = null;
		try {
			receivedPacket = new Packet(input_string);
			if (receivedPacket.verifyChecksum()) {
				printDebugMessage("checksum", "successfull");
				if (receivedPacket.receiverID.equals("HOST") && receivedPacket.object_property == 2) {
					String thread_name = String.valueOf(Thread.currentThread().getId());
					// Thread id and connection mode make the ID distinct per link, e.g. sender A1
					// on thread 17 in mode USBHID gives deviceID A1-17-USBHID and clientID
					// A1-17-USBHID-Thread.
					deviceID = receivedPacket.senderID + "-" + thread_name + "-" + connection_mode;
					clientID = deviceID + "-" + "Thread";
					Packet responsePacket = new Packet(clientID, receivedPacket.senderID,
							2,
							0, 0,
							2, deviceID);
					sendPacket(responsePacket);
					printDebugMessage("send", responsePacket.toJSONString()+"\n");
					// A timer from an earlier registration is cancelled before a new one is
					// created, so repeated registration packets do not leave old timers running.
					if (timer != null) timer.cancel();
					timer = new Timer();
					ControllerPingTimerTask ping_timer_task = new ControllerPingTimerTask(this);
					ping_timer_task.start();
					updateGUI();
					is_connected = true;
					board = new Board(this);
				}
				else {
					forwardPacket(receivedPacket);
				}
			} else {
				printDebugMessage("ERROR", "received packet is invalid (checksum)");
			}
		} catch (ParseException e) {
			printDebugMessage("ERROR", "can not parse: " + input_string);
			printDebugMessage("ERROR", e.toString());
		}catch (NumberFormatException e) {
			printDebugMessage("ERROR", "can not parse: " + input_string);
			printDebugMessage("ERROR", e.toString());
		} catch (InterruptedException e) {
			printDebugMessage("ERROR", e.toString());
		}
	}

	public void processReceivedMessage_no_json(String input_string) {
		// Lines with any non-ASCII character are logged and dropped before they change any state.
		if(!input_string.matches("\\A\\p{ASCII}*\\z")) {
			printDebugMessage("res--------------------------",input_string);
			return;
		}
		reponse_message = input_string;
		try {
			System.out.println("res:"+input_string);

			// Non-idle data lines are logged to Controller.writer one per line: a newline is added
			// only when the text lacks one.
			if (input_string.contains("data")) {
				if(!input_string.contains("idle")){
					if (input_string.contains("\n")) Controller.writer.print(input_string);
					else Controller.writer.println(input_string);
					Controller.writer.flush();
				}
			}
			if (input_string.contains("hello")) {
				// In the USB client the mode is USBHID or USBCOM plus the port, so a hello there
				// restores the liveness counter; this is what ends the ID request loop in its run.
				if(connection_mode.contains("USB")){
					connection_alive = MAX_CONNECTION_ALIVE;
				}
				// The device ID is the text before the first colon, e.g. CI900A:hello gives CI900A
				// and, in HID mode, clientID CI900A-USBHID-Thread.
				String[] deviceParameter = input_string.split(":");
				// Types are tested in the order CI900, F950, STAB, CALI, so a line naming two
				// types registers as the first. Each branch registers only once per client
				// (deviceID still null) and skips IDs already listed, so repeated hello replies
				// only refresh liveness.
				if(input_string.contains("CI900")){
					if(deviceID == null && !Controller.list_model_clients.contains(deviceParameter[0])){
						deviceID = deviceParameter[0];
						clientID = deviceID + "-" + connection_mode + "-" + "Thread";
						ControllerPingTimerTask ping_timer_task = new ControllerPingTimerTask(this);
						ping_timer_task.start();
						is_connected = true;
						devType = "CI900";
						board = new Board(this);
						stabilization = new Stabilization();
						updateGUI();
						charts = new XYchart(XYchart.CHART_TYPE.GASES, null);
						charts.setVisible(true);
						// If an automatic calibration or verification is running, the new device
						// rejoins it as a calibratee and the halt is cleared; a broadcasting
						// server is toggled through start_stop_server.
						if(Controller.selectingCalibrator!=null){
							if(Controller.selectingCalibrator.isAutoCalibrationOn || Controller.selectingCalibrator.isAutoVerificationOn){
								Controller.selectingCalibrator.isHalted = false;
								Controller.selectingCalibrator.calibrateeList.add(this);
								Controller.printDebugMessage("YAHOO","Calibration Resumed!");
								if(Controller.server0.is_broadcasting){
									Controller.start_stop_server();
								}
							}
						}
					}
				}else if(input_string.contains("F950")){
					if(deviceID == null && !Controller.list_model_clients.contains(deviceParameter[0])){
						deviceID = deviceParameter[0];
						clientID = deviceID + "-" + connection_mode + "-" + "Thread";
						ControllerPingTimerTask ping_timer_task = new ControllerPingTimerTask(this);
						ping_timer_task.start();
						updateGUI();
						is_connected = true;
						devType = "F950";
						board = new Board(this);
						charts = new XYchart(XYchart.CHART_TYPE.GASES, null);
						charts.setVisible(true);
						// Same resume step as for CI900.
						if(Controller.selectingCalibrator!=null){
							if(Controller.selectingCalibrator.isAutoCalibrationOn || Controller.selectingCalibrator.isAutoVerificationOn){
								Controller.selectingCalibrator.isHalted = false;
								Controller.selectingCalibrator.calibrateeList.add(this);
								Controller.printDebugMessage("YAHOO","Calibration Resumed!");
								if(Controller.server0.is_broadcasting){
									Controller.start_stop_server();
								}
							}
						}
					}
				}else if(input_string.contains("STAB")){
					if(deviceID == null && !Controller.list_model_clients.contains(deviceParameter[0])){
						deviceID = deviceParameter[0];
						clientID = deviceID + "-" + connection_mode + "-" + "Thread";
						ControllerPingTimerTask ping_timer_task = new ControllerPingTimerTask(this);
						ping_timer_task.start();
						// A stabilizer gets its own Stabilization but no chart; CI900 clients
						// attach it later by scanning for a clientID containing STAB.
						stabilization = new Stabilization();
						is_connected = true;
						devType = "STAB";
						board = new Board(this);
						updateGUI();
					}
				}else if(input_string.contains("CALI")){
					if(deviceID == null && !Controller.list_model_clients.contains(deviceParameter[0])){
						deviceID = deviceParameter[0];
						clientID = deviceID + "-" + connection_mode + "-" + "Thread";
						ControllerPingTimerTask ping_timer_task = new ControllerPingTimerTask(this);
						ping_timer_task.start();
						is_connected = true;
						devType = "CALI";
						board = new Board(this);
						// The fresh Calibration is replaced by the running
						// Controller.selectingCalibrator when automatic calibration or
						// verification is on, and that calibrator is pointed at this new board so
						// the resumed run drives it.
						calibration = new Calibration(board);
						if(Controller.selectingCalibrator!=null){
							if(Controller.selectingCalibrator.isAutoCalibrationOn || Controller.selectingCalibrator.isAutoVerificationOn){
								Controller.selectingCalibrator.isHalted = false;
								Controller.printDebugMessage("","Calibration Resumed!");
								calibration = Controller.selectingCalibrator;
								calibration.calibrator = board;
								if(Controller.server0.is_broadcasting){
									Controller.start_stop_server();
								}
							}
						}
						if(Controller.server0.is_broadcasting){
							Controller.start_stop_server();
						}
						updateGUI();
					}
				}
			} else {
				// Every non-hello line, including data and OK replies, is parsed by processPacket.
				processPacket(input_string);
			}

		} catch (NumberFormatException e) {
			printDebugMessage("ERROR", "can not parse: " + input_string);
			printDebugMessage("ERROR", e.toString());
		}
	}

	/**
	 * Handles at most one queued packet per call; the emptiness check keeps take from waiting on
	 * an empty queue.
	 */
	public void processQueue() {
		Packet receivedPacket = null;
		if (!InQueue.isEmpty()) {
			try {
				receivedPacket = InQueue.take();
				processPacket(receivedPacket);
			} catch (InterruptedException e) {
				printDebugMessage("ERROR", e.toString());
			}
		}
	}

	public void stopThread() {
		is_thread_running = false;
	}

	public void remove_client() {

	}

	public void sendPacket(Packet sendingPacket) {
		// stub (superclass)
		System.out.println("Shoud not use this function");
	}
	public synchronized void sendPacket(String sendingCmd) {
		// stub (superclass)
		System.out.println("Shoud not use this function");
	}
	public String getSerialPort() {
		// Only use this function in SerailPort Client overclass 
		return "";
	}

	public void processPacket(Packet receivedPacket) {

	}
	/**
	 * Parses one text line into the state of the matching device type and updates charts; any
	 * exception drops the rest of the line and clears is_packet_valid, while fields already
	 * assigned keep their new values.
	 */
	public void processPacket(String receivedPacket) {
		// Any line, even one that later fails to parse, counts as a sign of life.
		connection_alive = MAX_CONNECTION_ALIVE;
		is_packet_valid = true;
		try {
			if(receivedPacket.contains("CI900") && receivedPacket.contains("data") && !receivedPacket.contains("idle")){
				String[] data = receivedPacket.split(",");
				// CI900 data has 15 fields, or 25 when chamber fields are present, or more when the
				// stabilizer fields follow. Measurements come from fixed positions 4 and 6 to 11;
				// position 5 is skipped.
				if(data.length == 15 || data.length >=  25){
					board.c2h4_sensor.measurement =  Float.parseFloat(data[4]);
					board.co2_sensor.measurement =  Float.parseFloat(data[6]);
					board.o2_sensor.measurement =  Float.parseFloat(data[7]);
					board.temperature_sensor.measurement =  Float.parseFloat(data[8]);
					board.rh_sensor.measurement =  Float.parseFloat(data[9]);
					board.pressure_sensor.measurement =  Float.parseFloat(data[10]);
					board.flow_sensor.measurement =  Float.parseFloat(data[11]);
					board.is_active = true;
				}
				if(receivedPacket.contains("STAB")){
					// The labelled block lets break leave the search at the first match, so only
					// one stabilizer is attached and only one chart series is added.
					main:{
						if(stabilization.stabilizer == null){
							// attach the first connected stabilizer
							for(ControllerClient client : Controller.server0.client_list){
								if(client.clientID!=null&&client.clientID.contains("STAB")){
									stabilization.stabilizer = client.board;
									Controller.stab_charts.addNewSeries(deviceID);
									break main;
								}
							}
						}
					}
					// With STAB fields, chamber values sit at 22 to 24 and stabilizer values at 25
					// to 28, so such lines need at least 29 fields or parsing ends in the catch.
					board.ChamberIN = data[22];
					board.ChamberOUT = data[23];
					board.Loop = data[24];
					stabilization.C2H4gain = Float.parseFloat(data[25]);
					stabilization.C2H4offset = Float.parseFloat(data[26]);
					stabilization.state = Integer.parseInt(data[27]);
					stabilization.count = Integer.parseInt(data[28]);
					// Stabilization is switched on when the offset is below 2100000, state is 0,
					// count exceeds 600 and a stabilizer is attached; it is switched off when
					// state 1 is reported with no stabilizer, e.g. after updateGUI detaches a
					// departed one.
					if(stabilization.C2H4offset <2100000&&stabilization.state==0&&stabilization.count>600&&stabilization.stabilizer!=null){
						sendPacket("@setParam stabstate $1$\n");
					}else if(stabilization.state==1&&stabilization.stabilizer==null){
						sendPacket("@setParam stabstate $0$\n");
					}
					if(stabilization.stabilizer!=null){
						// Each such data line re-sends this device's ID to the attached
						// stabilizer.
						stabilization.stabilizer.cclient.sendPacket("@setOutput " + deviceID + "\n");
					}
					// The gain is plotted only when it moves more than 0.1 from the last plotted
					// value, e.g. with 1.00 plotted, 1.05 is skipped while 1.12 is plotted and
					// becomes the new reference.
					if(Math.abs(stabilization.C2H4gain - stabilization.C2H4gain_previous)>0.1){
						float[] new_data = new float[1];
						new_data[0] = stabilization.C2H4gain;
						Controller.stab_charts.appendDataset(new_data, deviceID);
						stabilization.C2H4gain_previous = stabilization.C2H4gain;
					}

				}else if (data.length == 15 ){
					board.ChamberIN = data[12];
					board.ChamberOUT = data[13];
					board.Loop = data[14];
				}else if (data.length == 25 ){
					board.ChamberIN = data[22];
					board.ChamberOUT = data[23];
					board.Loop = data[24];
				}
			}else if(receivedPacket.contains("F950")){
				if(receivedPacket.contains("data")){
					String[] data = receivedPacket.split(",");
					// Field order differs from CI900: O2 precedes CO2 and RH precedes temperature.
					// N/A readings keep the previous value, and pressure and chamber fields are
					// set to fixed values.
					if(data.length == 11){
						board.c2h4_sensor.measurement =  Float.parseFloat(data[5]);
						board.co2_sensor.measurement =  Float.parseFloat(data[7]);
						board.o2_sensor.measurement =  Float.parseFloat(data[6]);
						if(!data[9].contains("N/A")){
							board.temperature_sensor.measurement =  Float.parseFloat(data[9]);
						}
						if(!data[8].contains("N/A")){
							board.rh_sensor.measurement =  Float.parseFloat(data[8]);
						}
						board.pressure_sensor.measurement =  0.0f;
						board.flow_sensor.measurement =  Float.parseFloat(data[10]);
						board.ChamberIN = "N/A";
						board.ChamberOUT = "N/A";
						board.Loop = "N/A";
						board.is_active = true;
					}
				}else if(receivedPacket.contains("param_csv")){
					String[] data = receivedPacket.split(",");
					// A param_csv line only updates the flow unit, read from field 17.
					board.flow_sensor.flow_unit =  Float.parseFloat(data[17]);

				}
			}else if(receivedPacket.contains(CALI_PREFIX)){
				if(receivedPacket.contains("data")){
					String[] data = receivedPacket.split(",");
					// Calibrator data lines carry 9 fields; the flow reading is parsed as an
					// integer, so a decimal value ends in the catch.
					if(data.length == 9){
						calibration.input_state = Integer.parseInt(data[2]);
						calibration.output_state = Integer.parseInt(data[3]);
						calibration.RH_state = Integer.parseInt(data[4]);
						calibration.rh_sensor.measurement = Float.parseFloat(data[5]);
						calibration.temperature_sensor.measurement = Float.parseFloat(data[6]);
						calibration.flow_sensor.measurement = Integer.parseInt(data[7]);
						calibration.error_state  = Integer.parseInt(data[8]);

					}

				}

			}else if(receivedPacket.contains("idle")){
				// Idle lines from CI900 land here because the first branch excludes them; lines
				// naming F950 or CALI are taken by the branches above.
				board.is_active = false;
			}else if(!receivedPacket.contains("OK")&&!receivedPacket.contains("Done")&&!receivedPacket.equals("")){
				Controller.textArea.append("\n"+receivedPacket);
			}
			if(receivedPacket.contains("data")){
				if(!receivedPacket.contains("idle")&& !receivedPacket.contains(CALI_PREFIX)
						&& !receivedPacket.contains(STAB_PREFIX)
						){
					// Every non-idle data line except calibrator and stabilizer ones appends C2H4,
					// CO2 and O2 to this client's chart, including values kept from earlier lines
					// when the field count did not match.
					float[] newData_gases = new float[3];
					newData_gases[0] = board.c2h4_sensor.measurement;
					newData_gases[1] = board.co2_sensor.measurement;
					newData_gases[2] = board.o2_sensor.measurement;
					charts.appendDataset(newData_gases);
				}
			}

		}catch(Exception e){
			is_packet_valid = false;
			System.out.println(e);
			System.out.println("Drop packet.");
		}
	}

	public void closeConnection() {

	}

	public void printDebugMessage(String tag, String debug_message) {
		// Messages gain the clientID prefix once the device has registered.
		if (clientID == null)
			Controller.textArea.append(tag + ": " + debug_message + "\n");
		else
			Controller.textArea.append(clientID + ": " + tag + ": " + debug_message + "\n");
	}

	/**
	 * Routes to the first client in list order whose clientID contains the receiver ID as a
	 * substring; put waits while that client's queue is full. When no client matches, an ERR
	 * packet goes back to this client's own device.
	 */
	public void forwardPacket(Packet packet) throws InterruptedException {
		boolean success = false;
		for (ControllerClient client : client_list) {
			if (client.clientID != null && (client.clientID.contains(packet.receiverID))) {
				client.InQueue.put(packet);
				success = true;
				break;
			}
		}
		if (success == false) {
			Packet errorPacket = new Packet(clientID, deviceID,
					2, 0,
					0, 0, "ERR");
			sendPacket(errorPacket);
			printDebugMessage("send", errorPacket.toJSONString()+"\n");
		}
	}
	/**
	 * Called with is_thread_running true on registration, and after it is set false on disconnect
	 * to undo the registration.
	 */
	public void updateGUI() {
		if (is_thread_running) {
			Controller.list_model_clients.addElement(deviceID);
			createClientGUI();
			Controller.textArea.append(deviceID + " connected in " + connection_mode + " mode\n");
		} else {
			if(clientID!=null){
				// A departing stabilizer is detached from every client using it, so their next
				// STAB data line sends stabstate 0 instead of output commands.
				if(clientID.contains("STAB")){
					for(ControllerClient client : Controller.server0.client_list){
						if(client.clientID != null){
							if(client.stabilization != null && client.stabilization.stabilizer != null){
								if(client.stabilization.stabilizer.cclient.deviceID.equals(this.deviceID))
								{
									client.stabilization.stabilizer = null;
								}
							}
						}
					}
				}
			}
			Controller.list_model_clients.removeElement(deviceID);
		}
	}
	
	public void createClientGUI() {
	
	}

}
