/*
 * Serves one device connected over TCP on its own thread. The loop polls the socket reader without
 * blocking and hands each line to the JSON or plain-text handler. In JSON mode it also drains the
 * inbound queue. On exit it closes the socket, leaves the shared client list and halts any
 * automatic calibration or verification.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.List;

public class ControllerClientWiFi extends ControllerClient {
	public Socket client_socket = null;
	public PrintWriter out = null;
	public BufferedReader in = null;
	
	public ControllerClientWiFi(Socket client,List<ControllerClient> clients) {
		super(clients);
		this.client_socket = client;
		this.connection_mode = "WIFI";
		
	    try {
			// With auto-flush on, each printf in the sendPacket methods is flushed at once.
			this.out = new PrintWriter(client_socket.getOutputStream(), true);
			this.in = new BufferedReader(new InputStreamReader(client_socket.getInputStream()));
		} catch (IOException e1) {
			printDebugMessage("ERROR", e1.toString());
		}
	}
	@Override
	public void run() {
		this.is_thread_running = true;
		// The loop also ends when connection_alive reaches zero, which the ping task counts down
		// once every third cycle.
		while(this.is_thread_running && (this.connection_alive > 0)) {
			try {
				if (this.client_socket.isConnected()==false || this.client_socket.isClosed()==true ) {
					this.connection_alive = 0;
					break;
				}
				// ready() avoids blocking in readLine, so a silent device still lets the loop
				// reach the queue and recheck the stop flag.
				if (in.ready()) {
					String inputLine = in.readLine();
					// This matches anywhere in the line, not only when the whole line is doneTCP.
					if (inputLine.contains("doneTCP")) {
						break;
					}
					// Lines of zero or one character are dropped.
					if (inputLine.length()>1) {
						if (this.connection_json == true) {
							processReceivedMessage(inputLine);
						}
						else {
							processReceivedMessage_no_json(inputLine);
						}
					}
				}

			} catch (IOException e) {
				printDebugMessage("ERROR", e.toString());
			}

			if (this.connection_json == true) {
				processQueue();
			}

			try {
	            Thread.sleep(1);
	        } catch (InterruptedException e) {
	        	printDebugMessage("ERROR", e.toString());
	        }
		}//end while
		closeConnection();
		this.is_connected = false;
		this.is_thread_running = false;
		// If this device drops during an automatic calibration or verification, the run is halted
		// and the device leaves it, as over USB; it rejoins when it says hello again.
		// start_stop_server is invoked only when broadcasting is off.
		if (Controller.selectingCalibrator != null) {
			if ((Controller.selectingCalibrator.isAutoCalibrationOn==true) || (Controller.selectingCalibrator.isAutoVerificationOn==true)) {
				Controller.selectingCalibrator.isHalted = true;
				Controller.selectingCalibrator.calibrateeList.remove(this);
				Controller.printDebugMessage("WARNING:", "Calibration Halted!");
				if (Controller.server0.is_broadcasting == false) {
					Controller.start_stop_server();
				}
			}
		}
		updateGUI();
	}
	
	@Override
	public void sendPacket(Packet packet) {
		// The Packet form appends the line break itself, while the String form sends the text as
		// given, so callers end it with their own newline.
		out.printf("%s\n",packet.toJSONString());
	}
	@Override
	public synchronized void sendPacket(String packet) {
		out.printf("%s",packet);
	}
	@Override
	public void closeConnection() {
		if (timer != null) {
	    	timer.cancel();
	    }
	    client_list.remove(this);
	    try {
	    	this.client_socket.close();
	    	printDebugMessage("Client lists","Remove client successfully!");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
