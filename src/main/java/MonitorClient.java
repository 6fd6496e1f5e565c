/*
 * Base for one monitored device: subclasses supply the thread loop and transport, while this class
 * parses what arrives. JSON lines become checksummed Packets. A connect request to HOST with
 * property 2 assigns deviceID and clientID, replies, starts a ping timer and creates the Board;
 * any other packet is queued on the client whose clientID contains its receiver. processQueue
 * takes those one per call, and processPacket either updates readings and alert dialogs or sends
 * the packet on and refreshes calibration data. Plain-text lines follow the same shape, with a
 * hello registration and comma-separated data lines.
 */
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.json.simple.parser.ParseException;

/**
 * Here run does nothing and both sendPacket methods only print a notice, so the thread loop and
 * transport come from subclasses.
 */
public class MonitorClient extends Thread {
	public String clientID = null;
	public String deviceID = null;
	public String networkID;
	public String password;
	public ArrayList<MonitorClient> client_list = null;
	public BlockingQueue<Packet> InQueue ;
	public boolean is_thread_running;
	public boolean is_connected = false;
	public Timer timer = null;
	public final int PING_INTERVAL = 5000;
	/**
	 * processPacket restores connection_alive to this value on each JSON packet addressed to this
	 * client and on every plain-text line.
	 */
	public final int MAX_CONNECTION_ALIVE = 12;
	public int connection_alive = MAX_CONNECTION_ALIVE;
	public Board board;
	public CalibrationTest calibration;
	public C2H4Calibrator c2h4calibrator;
	public FlowSensor flow_sensor;
	public C2H4Sensor c2h4_sensor;
	public final String CI900_PREFIX = "CI900";
	public final String CALI_PREFIX = "CALI";
	public final String STAB_PREFIX = "STAB";
	
	public boolean connection_json = false;
	public String connection_mode = null;
	public DevicePanel panel_client = null;
	public AlertThread state_alert_thread = null;
	public AlertThread ci900_flow_alert_thread = null;
	public AlertThread calibrator_flow_alert_thread = null;
	/*
	 * Constructor
	 */
	public MonitorClient(ArrayList<MonitorClient> clients) {
		setName("client");
		this.client_list = clients;
		// Holds at most 32 packets; forwardPacket blocks the sending client's thread while the
		// target queue is full.
		this.InQueue = new ArrayBlockingQueue<Packet>(32);
		this.timer = null;
		this.is_thread_running = false;
		this.flow_sensor = new FlowSensor(this);
		this.c2h4_sensor = new C2H4Sensor(this);
	}
	@Override
	public void run() {}
	public void processReceivedMessage(String message) {
		Packet packet = null;
	    try {
			packet = new Packet(message);
			if (packet.verifyChecksum()) {
				printDebugMessage("checksum","successfull");
				//process packet
				if (packet.receiverID.equals("HOST") && packet.object_property ==2) {//connect
					//update deviceID clientID
					String threadId = String.valueOf(Thread.currentThread().getId());
					// For sender DEV1 on thread 17 over WIFI, deviceID is DEV1-17-WIFI and
					// clientID is DEV1-17-WIFI-Thread. The thread id keeps two links from the same
					// device apart.
					this.deviceID = packet.senderID +"-"+threadId +"-"+this.connection_mode;
					this.clientID = this.deviceID+"-Thread";
					//respond with property=2 to notify that this client is accepted
					packet = new Packet(this.clientID,packet.senderID,2,0,0,2,this.deviceID);
					sendPacket(packet);
					printDebugMessage("send",packet.toJSONString()+"\n");
					//start the timer to watch this device
					this.timer = new Timer();
				    MonitorPingTimerTask ping_timer_task = new MonitorPingTimerTask(this);
				    // The ping task first runs after one second and then every second until
				    // closeConnection cancels the timer.
				    this.timer.schedule(ping_timer_task,1000,1000);
				    updateGUI();
				    this.is_connected = true;
				    // The Board is created only after the IDs are set, and processPacket(String)
				    // drops data lines until it exists.
				    this.board = new Board(this);
				}
				else {// forward
					forwardPacket(packet);
				}
			}
			else {
				printDebugMessage("ERROR","received packet is invalid (checksum)");
			}
		} catch (ParseException | NumberFormatException e) {
			printDebugMessage("ERROR","can not parse: "+message);
			printDebugMessage("ERROR",e.toString());
	    } catch (InterruptedException e) {
	    	printDebugMessage("ERROR",e.toString());
		}
	}
	/**
	 * Plain-text protocol. "data" lines without "idle" are echoed to stdout and to Controller.writer.
	 * A "hello" line registers the device, and anything else is parsed as readings.
	 */
	public void processReceivedMessage_no_json(String message) {
		String packet = null;
	    try {
	    	// Data lines are logged before any parsing, so a line that later fails to parse or
	    	// arrives before hello is still written.
	    	if (message.contains("data") && !message.contains("idle")) {
	    		System.out.println(message);
	    		Controller.writer.println(message);
				Controller.writer.flush();
	    	}
	    	
			if (message.contains("hello")) {
				String[] tokens = message.split(":");
				// Only the last two digits of the thread id are used. Thread 117 and the line
				// DEV1:hello give deviceID DEV117 and the reply @hello,17, followed by a newline.
				String threadId = String.valueOf(Thread.currentThread().getId()%100);
				this.deviceID = tokens[0]+threadId;
				this.clientID = this.deviceID+"-"+this.connection_mode+"-Thread";
				packet = "@hello,"+threadId+",\n";
				sendPacket(packet);
				this.timer = new Timer();
			    MonitorPingTimerTask ping_timer_task = new MonitorPingTimerTask(this);
			    this.timer.schedule(ping_timer_task,1000,1000);
			    updateGUI();
			    this.is_connected = true;
			    this.board = new Board(this);
			}
			else {
				processPacket(message);
			}
		} catch (NumberFormatException e) {
			printDebugMessage("ERROR","can not parse: "+message);
			printDebugMessage("ERROR",e.toString());
	    }
	}
	public void processQueue() {
		Packet packet = null;
		// Checking isEmpty first keeps take from blocking the caller's loop; at most one packet is
		// handled per call.
		if (this.InQueue.isEmpty()==false) {
			//process packet in queue
			try {
				packet = this.InQueue.take();
				processPacket(packet);
			} catch(InterruptedException e) {
				printDebugMessage("ERROR",e.toString());
			}
		}
	}
	public void stopThread() {
		this.is_thread_running = false;
	}
	public void sendPacket(Packet packet) {
		System.out.println("Shoud not use this function");
	}
	public void sendPacket(String packet) {
		System.out.println("Shoud not use this function");
	}
	public String getSerialPort() {
		// placeholder: do nothing
		return "";
	}
	public void processPacket(Packet packet) {
		if (packet.receiverID.equals(this.clientID)) {
			// Any packet addressed to this client counts as a sign of life.
			connection_alive = MAX_CONNECTION_ALIVE;
			if (packet.command == 2) {
				// Object type 1, instance 0, property 0 is a flow reading, and it is acted on only
				// when deviceID contains CALI.
				if (packet.object_type == 1 && packet.object_instance == 0 && packet.object_property == 0) {
					if (this.deviceID.contains("CALI")) {
					flow_sensor.getFlow(packet.value);
					// The accepted band is 50 to 100 inclusive: 49.5 raises the alert, while 100
					// clears it.
					if (50 > flow_sensor.measurement || 100 < flow_sensor.measurement) {
						// A new alert thread replaces the field only when the field holds one that
						// has finished, so an open dialog is not duplicated.
						if (calibrator_flow_alert_thread!=null && calibrator_flow_alert_thread.isAlive()==false) {
							calibrator_flow_alert_thread = new AlertThread(this,2);
							calibrator_flow_alert_thread.start();
							printDebugMessage("Alert","Create new alert dialog");
						}
						printDebugMessage("Alert",packet.value);
					}
					else {
						if (calibrator_flow_alert_thread!=null && calibrator_flow_alert_thread.isAlive()==true) {
							calibrator_flow_alert_thread.myFrame.dispose();
							calibrator_flow_alert_thread.stop();
							printDebugMessage("Alert","Clear alert dialog");
						}
					}
					}
				}
				else if (packet.object_type == 1 && packet.object_property == 0) {
					// Instance 1 fills the board's C2H4 reading and instance 2 its CO2 reading;
					// other instances are ignored.
					if (packet.object_instance == 1) {//c2h4
						board.c2h4_sensor.measurement = Float.parseFloat(packet.value);
					}
					else if (packet.object_instance == 2) {//co2
						board.co2_sensor.measurement = Float.parseFloat(packet.value);
					}
				}	
			}else if(packet.command==5 ) {
				// alert
				if (packet.senderID.contains("CALI")) {
					if (packet.object_instance == 1 && packet.object_property == 1) {// alert warning or error
						if(state_alert_thread !=null) {
							if (state_alert_thread.isAlive() == true) {
								state_alert_thread.myFrame.dispose();
								state_alert_thread.stop();
							}
							// Any running state alert is closed first. The new one records the
							// calibration state it was raised in, which the forwarding branch
							// later compares.
							state_alert_thread = new AlertThread(this,0);
							state_alert_thread.setAlertCalibrationState(this.calibration.state);
							state_alert_thread.setAlertMessage(packet.value);
							state_alert_thread.start();
							printDebugMessage("Alert","Create new alert dialog");
						}
						printDebugMessage("Alert",packet.value);
					}
				}
				else {
				
				printDebugMessage("Alert: stabilizing Gain",packet.value);
				}
			}//end if command==5

		}
		else {
			//forward packets addressed to another receiver
			sendPacket(packet);
			printDebugMessage("forward: ", packet.toJSONString());
			// After the packet is sent on, its contents are read here as well. Property 3 carries
			// calibration parameters, property 1 with instance 1 carries C2H4 parameters, and
			// property 0 with instance 0 carries a flow reading.
			if (packet.command==2) {
				if (packet.object_property == 3) {
					this.calibration.getParams(packet.value);
					this.panel_client.updateInfo();
					// When the calibrator's IN valve state differs from the device's loop mode, a
					// flow request is sent to the device. When they agree, any open calibrator
					// flow alert is closed.
					if (this.calibration.is_calibrator_open_IN_valve != this.calibration.is_device_open_loop) {
						Packet get_flow_packet = new Packet(this.clientID,this.deviceID,0,1,0,0,"");
						sendPacket(get_flow_packet);
						printDebugMessage("send: ", get_flow_packet.toJSONString());
					}
					else {
						if (calibrator_flow_alert_thread!=null && calibrator_flow_alert_thread.isAlive()==true) {
							calibrator_flow_alert_thread.myFrame.dispose();
							calibrator_flow_alert_thread.stop();
							printDebugMessage("Alert","Clear alert dialog");
						}
					}
						if(state_alert_thread !=null) {
							if (state_alert_thread.isAlive() == true) {
								// A state alert stays open only while the calibration state it was
								// raised in is still current.
								if (state_alert_thread.alert_calibration_state != this.calibration.state) {
									state_alert_thread.myFrame.dispose();
									state_alert_thread.stop();
									printDebugMessage("Alert","Clear alert dialog");
								}
							}
						}

				}
				else if (packet.object_property == 1) {
					if (packet.object_instance == 1) {//c2h4 params
						this.c2h4calibrator.c2h4_sensor.getC2H4Params(packet.value);
						this.c2h4calibrator.c2h4_sensor.printParams();
						this.panel_client.updateInfo();
					}
				}
				else if (packet.object_property == 0) {
					if (packet.object_instance == 0) {//flow
						// The reading is used only when getFlow returns 1.
						if (this.c2h4calibrator.flow_sensor.getFlow((packet.value))==1) {
							this.c2h4calibrator.flow_sensor.printMeasurement();
							this.panel_client.updateInfo();
							if (this.c2h4calibrator.checkFlow()==false) {
								if (this.ci900_flow_alert_thread!=null && this.ci900_flow_alert_thread.isAlive()==false) {
									this.ci900_flow_alert_thread = new AlertThread(this,1);
									this.ci900_flow_alert_thread.start();
								}
							}
							else {
								if (this.ci900_flow_alert_thread!=null && this.ci900_flow_alert_thread.isAlive()==true) {
									this.ci900_flow_alert_thread.myFrame.dispose();
									this.ci900_flow_alert_thread.stop();
								}
							}
						}
					}
				}
			} // end if packet.command==2
		}
	}
	public void processPacket(String packet) {
		connection_alive = MAX_CONNECTION_ALIVE;
    	// A data line that comes before the hello line has no board to fill, so it is dropped.
    	if (packet.contains("data") && !packet.contains("idle") && board != null) {
    		String[] tokens = packet.split(",");
    		// Fields 4 and 6 to 14 are read, so a line with fewer than 15 comma-separated fields
    		// is rejected; field 5 and fields 0 to 3 are not used.
    		if (tokens.length < 15) {
    			printDebugMessage("ERROR","can not parse: "+packet);
    			return;
    		}
    		// A non-numeric field throws NumberFormatException, which
    		// processReceivedMessage_no_json catches and logs. Fields set before it keep their new
    		// values.
    		board.c2h4_sensor.measurement = Float.parseFloat(tokens[4]);
			board.co2_sensor.measurement = Float.parseFloat(tokens[6]);
			board.o2_sensor.measurement = Float.parseFloat(tokens[7]);
			board.temperature_sensor.measurement = Float.parseFloat(tokens[8]);
			board.rh_sensor.measurement = Float.parseFloat(tokens[9]);
			board.pressure_sensor.measurement = Float.parseFloat(tokens[10]);
			board.flow_sensor.measurement = Float.parseFloat(tokens[11]);
			board.ChamberIN = tokens[12];
			board.ChamberOUT = tokens[13];
			board.Loop = tokens[14];
    	}
	}
	public void closeConnection() {
		 if (timer != null) {
		    	timer.cancel();
		    }
			if (client_list.remove(this)==true) {
				printDebugMessage("Client lists","Remove client successfully!");
			}
	}
	public void printDebugMessage(String tag, String debug_message) {
		if (clientID == null) {
			Controller.textArea.append(tag+": "+debug_message+"\n");
		}
		else {
			Controller.textArea.append(clientID+": "+tag+": "+debug_message+"\n");
		}
	}
	/**
	 * Matching uses contains, so the first client whose clientID includes the receiver ID gets the
	 * packet. Receiver DEV1 would also match DEV10-5-WIFI-Thread if that client comes first. With
	 * no match, the sender gets a packet with value ERR.
	 */
	public void forwardPacket(Packet packet) throws InterruptedException {
		int success = 0;
		for (MonitorClient client : client_list){
			if (client.clientID == null) {
				continue;
			}
			if (client.clientID.contains(packet.receiverID)) {
				client.InQueue.put(packet);
				success = 1;
				break;
			}
		}
		if (success == 0) {
			packet = new Packet(this.clientID,this.deviceID,2,0,0,0,"ERR");
			sendPacket(packet);
			printDebugMessage("send",packet.toJSONString()+"\n");
		}
	}
	public void updateGUI() {
		// is_thread_running decides whether the deviceID is added to or removed from the
		// controller's list.
		if (this.is_thread_running == true) {
			Controller.list_model_clients.addElement(this.deviceID);
			createClientGUI();

		}
		else {
			Controller.list_model_clients.removeElement(this.deviceID);
			
		}
	}
	public void createClientGUI() {
		// do nothing, just override
	}
	
}
