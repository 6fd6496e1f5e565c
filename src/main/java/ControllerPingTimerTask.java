/**
 * Runs beside a controller client and keeps asking it for data: each cycle sends a data request,
 * and every third cycle first sends a ping and lowers connection_alive by one. At zero the task
 * ends, and USB HID clients are also removed and stopped. Cycles are spaced by the spinner's value
 * in seconds.
 */
public class ControllerPingTimerTask extends Thread {
    private ControllerClient client;
    private int runcounter = 0;
    public ControllerPingTimerTask(ControllerClient client) {
    	this.client = client;
    	setName("PingTimerTask");
    }
    @Override
    public void run() {
    		while (true) {
    			if (client.is_thread_running == false) {
    				return;
    			}
    			this.runcounter += 1;
				
				// ping on every third cycle
				if (this.runcounter % 3 == 0) {
		    		client.sendPacket("@ping\n");
		    		if (client.connection_alive > 0) {
		    			client.connection_alive--;
		    		}
		    		if (client.connection_alive <=0) {
		    			if (client.connection_mode.contains("USBHID")) {
		    				client.remove_client();
		    				client.stop();
		    			}
			    		return;
		    		}
				}
				client.sendPacket("@get data\n");
    			try {
					Thread.sleep(((Integer)Controller.spinner.getValue())*1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	    	}	
    }
}
