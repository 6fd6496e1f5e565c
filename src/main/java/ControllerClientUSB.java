/*
 * Connects one device over a serial port or a USB HID handle and passes its lines to the base
 * client's parsing. Over serial, the port runs at 9600 baud 8N1, incoming characters arrive
 * through serialEvent, which splits them into lines, and sends are written directly. Over HID, run
 * does all I/O itself: it writes commands queued in HIDQueue and polls reads, so sendPacket only
 * enqueues. run first repeats an ID request until a hello reply raises connection_alive. It then
 * loops while that counter stays above zero, and finally closes the link, halts any automatic
 * calibration using this client and removes it from the GUI list.
 */
import com.codeminders.hidapi.HIDDeviceInfo;
import com.codeminders.hidapi.USBHIDdev;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;

public class ControllerClientUSB extends ControllerClient implements SerialPortEventListener {
    String serial_port_string;

    /**
     * buffer holds the last complete line, and sub_buffer the unfinished tail carried between
     * serial events.
     */
    public String buffer = "";
    String sub_buffer = "";
    /**
     * Commands waiting for the run thread to write to HID; capacity 128.
     */
    public BlockingQueue<String> HIDQueue;
    public ControllerClientUSB(SerialPort serialPort, List<ControllerClient> clients) {
        super(clients);
        // The mode contains both COM and USB: run and sendPacket test COM to pick the serial path,
        // and the hello handler tests USB to reset liveness.
        connection_mode = "USBCOM"+ serialPort.getPortName();
        this.serialPort = serialPort;
        try{
            serialPort.setParams(SerialPort.BAUDRATE_9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);// Set params.
            int mask = SerialPort.MASK_RXCHAR + SerialPort.MASK_CTS + SerialPort.MASK_DSR;//Prepare mask
            serialPort.setEventsMask(mask);//Set mask
            serialPort.addEventListener(this);//Add SerialPortEventListener
        }
        catch (SerialPortException ex){
            printDebugMessage("ERROR",ex.toString());
        }

    }
    /**
     * HID clients use no serial port; all traffic goes through HIDport and HIDQueue.
     */
    public ControllerClientUSB(USBHIDdev port,List<ControllerClient> clients){
        super(clients);
        connection_mode="USBHID";
        this.HIDport = port;
        HIDQueue = new ArrayBlockingQueue<String>(128);
    }

    public void run() {
        is_thread_running = true;
        // Zero marks the device as not yet identified; the handshake loops below wait for a hello
        // line to raise it.
        connection_alive = 0;
        String buf = "";
        byte[] arr = new byte[256];
        int tries = 0;
        if(connection_mode.contains("COM")){
            // Over COM the ID request is repeated every second with no limit, until a serial event
            // delivers the hello reply, the client is removed or a send fails.
            while(connection_alive==0 && is_thread_running){
                sendPacket("@get ID\n");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    printDebugMessage("ERROR",e.toString());
                }
            }
        }else{
            // Over HID the request is answered directly by sendInit, and only the first line of
            // the reply is handled. It is tried at most 11 times, one second apart, and an I/O
            // error ends it early; without a hello the main loop is skipped and cleanup runs at
            // once.
            while(connection_alive==0){
                String reply="";
                try {
                    reply=HIDport.sendInit("@get ID\n");
                } catch (IOException e) {
                    break;
                }
                String tempRes = "";
                if (reply!=null&&reply.contains("\n")) {
                    tempRes = reply.substring(0,reply.indexOf('\n'));
                    processReceivedMessage_no_json(tempRes);}
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    printDebugMessage("ERROR",e.toString());
                }
                tries +=1;
                if (tries>10) {
                    break;
                }
            }
        }
        // Each pass writes at most one queued HID command, reads once with a 500 ms timeout and
        // dispatches at most one complete line. Each failure costs one liveness unit, so failures
        // with no processed line in between end the link, e.g. 5 read errors take it from 5 to 0.
        while (is_thread_running && connection_alive > 0) {
            if(connection_mode.contains("HID")) {
                if(!HIDport.is_opened) break;
                if (!HIDQueue.isEmpty()) {
                    try {
                        String sendbuf=HIDQueue.take();
                        HIDport.send(sendbuf);}
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    catch (IOException e1){
                        e1.printStackTrace();
                        connection_alive--;
                    }catch (Exception e2){
                        e2.printStackTrace();
                        connection_alive--;
                    }
                }
                if (!HIDport.is_opened) break;

                try {
                    // The array is zeroed and NUL characters are stripped so zero padding never
                    // reaches the line buffer; only the first n characters of each read are kept.
                    for(int i = 0; i < arr.length; i++) arr[i]=0;
                    int n = HIDport.hid_dev.readTimeout(arr, 500);
                    if(n>0) {
                        String temp = new String(arr,"UTF-8");
                        buf=buf+temp.substring(0,n);
                        buf=buf.replace("\0", "");
                    }
                    // Text after the first newline stays in buf for later passes.
                    if (buf.contains("\n")) {
                        processReceivedMessage_no_json(buf.substring(0,buf.indexOf('\n')));
                        buf=buf.substring(buf.indexOf('\n')+1,buf.length());
                    }
                } catch (IOException e) {
                    if(e.getMessage().contains("not connected")){
                        System.out.println("HID device is not connected.");
                    }else{
                        e.printStackTrace();
                    }
                    connection_alive--;
                }
            }

            if (connection_json == true) {
                // this method is not based on serial event driven
                // may poll whether there is something in the queue waiting for process
                // only process received message in json mode
                processQueue();
            }

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                printDebugMessage("ERROR",e.toString());
            }
        }

        // clean up if connection is lost
        closeConnection();
        // Cleared before updateGUI so that it takes its removal branch.
        is_thread_running = false;
        is_connected = false;
        // A running automatic calibration or verification is halted and this client leaves its
        // calibratee list; a later registration of a device resumes it.
        if(Controller.selectingCalibrator != null){
            if(Controller.selectingCalibrator.isAutoCalibrationOn || Controller.selectingCalibrator.isAutoVerificationOn){
                Controller.selectingCalibrator.isHalted = true;
                Controller.selectingCalibrator.calibrateeList.remove(this);
                Controller.printDebugMessage("WARNING:","Calibration Halted!");
            }
        }
        updateGUI();
    }
    /**
     * Same teardown as the end of run, for removal from another thread; clearing is_thread_running
     * also ends the COM handshake loop and the main loop.
     */
    public void remove_client() {
        closeConnection();
        is_thread_running = false;
        is_connected = false;
        if(Controller.selectingCalibrator != null){
            if(Controller.selectingCalibrator.isAutoCalibrationOn || Controller.selectingCalibrator.isAutoVerificationOn){
                Controller.selectingCalibrator.isHalted = true;
                Controller.selectingCalibrator.calibrateeList.remove(this);
                Controller.printDebugMessage("WARNING:","Calibration Halted!");
            }
        }
        updateGUI();
    }

    /**
     * Handle serial port event
     *
     * @param event serial event class.
     */
    public synchronized void serialEvent(SerialPortEvent event) {
        try {
            if(event.isRXCHAR()){//If data is available
                String received = serialPort.readString();
                if(received!=null) {
                    sub_buffer += received;
                    // Serial reads can split or merge lines, so text is buffered until a newline
                    // arrives. Each complete line is then removed from the buffer and dispatched.
                    while (sub_buffer.indexOf("\n") != -1) {
                        buffer = sub_buffer.substring(0,sub_buffer.indexOf("\n"));
                        sub_buffer = sub_buffer.substring(sub_buffer.indexOf("\n")
                                + 1);
                        if(connection_json==true)
                            processReceivedMessage(buffer);
                        else processReceivedMessage_no_json(buffer);
                    }
                }
            }
            else if(event.isCTS()){//If CTS line has changed state
                event.getEventValue() ;
            }
            else if(event.isDSR()){///If DSR line has changed state
                event.getEventValue();
            }
        }
        catch (SerialPortException ex) {
            printDebugMessage("ERROR",ex.toString());
        }catch (NumberFormatException e) {
            printDebugMessage("ERROR",e.toString());
        }
    }

    public String getSerialPort() {
        return serial_port_string;
    }

    /**
     * Writes the JSON text and a newline with one writeString call per character, always through
     * the serial port whatever the mode.
     */
    public void sendPacket(Packet packet) {
        String packet_string = packet.toJSONString() + "\n";
        try {
            for (int i = 0; i<packet_string.length(); i++){
                serialPort.writeString(String.valueOf(packet_string.charAt(i)));
            }

        } catch (SerialPortException e) {
            printDebugMessage("ERROR",e.toString());
        }
    }

    /**
     * Serial mode writes at once, and a failure costs one liveness unit. HID mode hands the
     * command to the run thread; when all 128 slots are taken it is dropped and also costs a unit,
     * so a writer that stops draining the queue ends the connection.
     */
    public synchronized void sendPacket(String packet) {
        if(connection_mode.contains("COM")) {
            try {
                serialPort.writeBytes(packet.getBytes());
            } catch (SerialPortException e) {
                connection_alive--;
                printDebugMessage("ERROR",e.toString());
            }
        }else{
            try {
                if(HIDQueue.remainingCapacity()>0){
                    HIDQueue.put(packet);}
                else {connection_alive--;printDebugMessage("Warning","output queue is full!"); }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overrides the base prefix, so this client's messages are tagged Server rather than with
     * clientID.
     */
    public void printDebugMessage(String tag, String debug_message) {
        Controller.textArea.append("Server" + ": "+ tag + ": " + debug_message + "\n");
    }

    /**
     * On HID, the entry with the same path is removed from Controller.HIDdev_list before the
     * handle closes. Then the timer is cancelled and the client leaves the shared list; the
     * success message appears only if it was still listed.
     */
    public synchronized void closeConnection() {
        if(connection_mode.contains("COM")){
            try {
                serialPort.closePort();
                serialPort.removeEventListener();
            } catch (SerialPortException e) {
                e.printStackTrace();
            }

        }else{
            Iterator<HIDDeviceInfo> i = Controller.HIDdev_list.iterator();
            while (i.hasNext()) {
                HIDDeviceInfo info = i.next();
                if (info.getPath().equals(HIDport.path)) {
                    i.remove();
                    break;
                }
            }
            HIDport.close();
            Controller.textArea.append("USB HID disconnected!\n");
        }
        if(timer != null) {
            timer.cancel();
        }

        if (client_list.remove(this) == true) {
            printDebugMessage("Client lists","Remove client successfully!");
        }

    }
}
