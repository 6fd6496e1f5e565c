import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * While broadcasting, this thread announces the host name over UDP and then waits for one TCP
 * connection per round. Each accepted socket gets its own client thread.
 */
public class ControllerServer extends Thread{
	// the system property broadcast.address points the announcement elsewhere, e.g. 127.0.0.1
	public static String DEFAULT_BROADCAST_ADDRESS = System.getProperty("broadcast.address", "255.255.255.255");
	public static int WIFLY_DEFAULT_PORT = 2000;
	public static int BROADCAST_DEFAULT_TIMEOUT = 10000;//ms
	public ServerSocket server_socket = null;
	// Client threads remove themselves while this and other threads go through the list, so its
	// iterators work on a copy.
	public List<ControllerClient> client_list = null;
	public int port_number;
	public String host_name;
	String COMportNames[] = null;
	public boolean is_thread_running;
	boolean is_broadcasting = false;
	
	public ControllerServer(int Port) {
		client_list = new CopyOnWriteArrayList<ControllerClient>();
		this.port_number = Port;
		this.is_thread_running = false;
	}
	@Override
	public void run() {
		try {
			this.server_socket = new ServerSocket(this.port_number);
			// The accept timeout wakes the loop every 10000 ms, so the announcement and the
			// polling of unidentified clients repeat even when nobody connects.
			server_socket.setSoTimeout(BROADCAST_DEFAULT_TIMEOUT);
			this.host_name = "@HN: "+ "controller";
		} catch (IOException ex) {
	    	printDebugMessage("ERROR", ex.getMessage());
	    	return;
		}

		this.is_thread_running = true;
		int fail_count = 0;
		printDebugMessage("", "Broadcast Started");
		while (this.is_thread_running) {
			if (is_broadcasting) {
				try {
					Socket client_socket;
					broadCast(this.host_name);
					client_socket = server_socket.accept();
					printDebugMessage("WIFI","accepted a connection!*****************");
					ControllerClient client = new ControllerClientWiFi(client_socket,client_list);	              
					// The client is added to the list before its thread starts, so it is already
					// listed when it removes itself on close.
					client_list.add(client);
					client.start();
				}
				catch (IOException e_accept) {
					// no connection within the timeout: poll clients that have not identified yet
					for (ControllerClient client : client_list){
						if (client.is_connected == false){
						client.sendPacket("@get ID\n");
						// Each empty round costs an unidentified client one unit. A WiFi client's
						// loop ends when the count reaches zero.
						client.connection_alive--;
						}
					}
				}
			}
			try {
                Thread.sleep(1000);
            } catch(InterruptedException ex) {
                ex.printStackTrace();
            }

			
		}
		//when thread is stopping
		try {
			// On shutdown every client thread is stopped, and the list is cleared and set to null.
			// A server cannot be restarted with this list.
			this.server_socket.close();
			this.server_socket = null;
			for (ControllerClient client : client_list){
				client.stopThread();
			}
			client_list.clear();
			this.client_list = null;
		} catch (IOException e) {
			this.printDebugMessage("ERROR",e.toString());
		}
	}

	public void broadCast(String message) {
		DatagramSocket socket = null;
		try {
			// A new UDP socket is bound to port_number for each announcement and closed after one
			// packet, sent or not. UDP and TCP ports are separate, so this bind can coexist with the
			// listener.
			socket = new DatagramSocket(this.port_number);
			InetAddress group = InetAddress.getByName(DEFAULT_BROADCAST_ADDRESS);

			byte[] buf = message.getBytes();
		    //Create a "packet" containing the buffer's data,
		    //then broadcast it to the WiFly port.
		    DatagramPacket hi = new DatagramPacket(buf, buf.length, group, WIFLY_DEFAULT_PORT);
		    socket.send(hi);
		} catch (SocketException e1) {
			this.printDebugMessage("ERROR",e1.toString());
		} catch (IOException e) {
			this.printDebugMessage("ERROR",e.toString());
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}
	public void stopThread() {
		this.is_thread_running = false;
	}
	
 	public void printDebugMessage(String tag, String debug_message) {
 		Controller.textArea.append("\nServer: "+tag+": "+debug_message+"\n");
	}
}
