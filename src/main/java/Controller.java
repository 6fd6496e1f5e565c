/*
 * Builds a Swing window that monitors sensor devices, sends them configuration commands, and
 * drives automatic calibration and verification runs. Devices are ControllerClient objects kept in
 * server0.client_list. This class adds USB serial clients (connectUSBSerial) and HID clients
 * (scan_USBHID, reached from updateInfo) to that list. The JList shows device IDs, and selecting
 * one sets selectingClient, which every command button uses to send text packets starting with
 * '@'. updateInfo copies the selected client's board readings into the Monitor labels. The
 * Automatic tab's Start buttons pick a connected client whose ID contains "CALI", gather target
 * clients into its calibration's list and start it; verification rows come back through
 * show_verification.
 */
import com.codeminders.hidapi.HIDDeviceInfo;
import com.codeminders.hidapi.USBHIDdev;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortList;

public class Controller{
	static int first = 0;
	private JFrame frmCidMonitor;
	/**
	 * Created in initialize. It runs a ControllerTimeInfoTask every 2 s on the Timer's own
	 * background thread, not on the Swing event thread.
	 */
	public Timer timer = null;
	private boolean isUserMode = true; // User mode hides the Stabilization and Connection tabs
	// HID methods
	public static boolean HIDdevConnected = false;
	public static boolean HIDdevOpened = false;
	/**
	 * Paths in this list are the HID devices scan_USBHID has already opened; this class only ever
	 * adds to it.
	 */
	public static List<HIDDeviceInfo> HIDdev_list = new ArrayList<HIDDeviceInfo>(); //list of connected USB HID devices
	/**
	 * Time in milliseconds of the last HID scan. Because it starts at 0, the first updateInfo call
	 * scans at once; later scans wait until more than 3000 ms have passed.
	 */
	private long HIDDEV_scan_timestamp = 0;
	/**
	 * Created empty by the constructor before initialize runs.
	 */
	public ArrayList<Board> device_list = null;
	/**
	 * The single server, created in initialize. start_stop_server toggles its broadcasting flag,
	 * and its client_list is the list that every device lookup in this class walks.
	 */
	public static ControllerServer server0 = null;	
	String [] COMportNames = null; // list of connected USB serial ports	
	JComboBox<String> comboBox; // Name of serial port
	/**
	 * Port name last chosen in connectUSBSerial; it is also the substring used there to detect a
	 * client that already uses that port.
	 */
	String selectedCOMPort = null; 
	public SerialPort serialPort;		
	public String buffer = "";           	  
	private static JTextField textField;
	private JTextField textField_1;
	private JPasswordField passwordField;
	boolean isUSBDeviceConnected = false;	
	public static JTextArea textArea;
	static JButton btnNewButton_2;
	JButton btnSetZeroes;
	JButton btnSend;
	JButton btnSetSpan1;
	JButton btnSetSpan2;
	JButton btnSetSpan;
	JButton button_5; 
	JButton button_o2_down;
	JButton button_o2_up;	
	JButton button_co2lo_down;	
	JButton button_co2lo_up;	
	JButton button_c2h4lo_down;
	JButton button_c2h4lo_up;	
	JButton button_2;
	/**
	 * Shows list_model_clients. The selected string is matched by substring against clientID in
	 * the listeners and against deviceID in updateInfo to find the client.
	 */
	public static JList<String> list;
	public JLabel C2H4Value;
	public JLabel O2Value;
	public JLabel CO2Value;
	public JLabel TemperatureValue;
	public JLabel RHValue;
	public JLabel FlowrateValue;
	public JLabel GainValue;
	public JLabel OffsetValue;
	public JLabel StateValue;
	public JLabel stab_count;
	public JLabel lblPpm_1;

	public JButton ChamberInBtn;	
	public static JButton ChamberOutBtn;
	public static JButton btnNewButton_12;
	public static JButton bt_950cal;
	public JButton LoopBtn;
	public static JSpinner spinner;
	public static JSpinner spinner_5;
	public static JSpinner spinner_6;
	public static JSpinner spinner_1;
	public static JSpinner spinner_2;
	public static JSpinner spinner_3;	
	public static JSpinner spinner_4;
	public static JSpinner spinner_13;
	public static JSpinner spinner_14;
	public static JSpinner spinner_calc2h4ppm;
	public static JSpinner spinner_calc2h4ppb;
	public static JSpinner spinner_calco2pct;
	public static JSpinner spinner_calco2ppm;
	public static JSpinner spinner_calo2;	
	public JTabbedPane tabbedPane_1;		
	static JComboBox<String> comboBox_1;
	public JPanel panel_7;
	public JPanel panel_8;
	public JPanel panel_9;
	public JPanel panel_10;
	public JPanel panel_11;
	public JPanel panel_12;
	public JPanel panel_13;
	JRadioButton rdbtnNewRadioButton;
	JRadioButton rdbtnNewRadioButton_1;
	JRadioButton radioButton_2;
	public static JProgressBar progressBar;
	/**
	 * Client chosen in the device list; null until a connected client is selected. Every command
	 * button checks it for null and for is_connected, and silently does nothing otherwise.
	 */
	public ControllerClient selectingClient = null;
	/**
	 * Calibration object of the calibrator confirmed by the last Start on the Automatic tab. The
	 * Stop branch of all four Start/Stop buttons writes its flags on this one object.
	 */
	public static Calibration selectingCalibrator = null;
	/**
	 * Backs the device JList. Set Series replaces one entry with the client's new deviceID.
	 */
	public static DefaultListModel<String>list_model_clients;
	/**
	 * Append-mode writer for SaveFile. It is opened near the end of initialize, replaced by the
	 * '...' button and closed when the window closes; it stays null if opening failed.
	 */
	public static PrintWriter writer;
	
	private JPanel panel_14;
	private JPanel panel_15;
	private JButton btnSetSpan3;
	private JSpinner spinner_7; 
	private JLabel label_2;
	private JSpinner spinner_8;
	private JLabel lblC;
	private JComboBox cb_customCMD;
	private JLabel lblChout;
	private JLabel lblLoop_1;
	
	private JPanel panel_17;
	static XYchart charts;
	static XYchart stab_charts;
	private JPanel panel_18;
	private JPanel panel_19;
	private JPanel panel_20;
	private JLabel lblDeviceSeries;	
	private JPanel panel_22;
	private JButton btnSetpointII;
	private JSpinner spinner_10;
	private JLabel label_3;
	private JSpinner spinner_11;
	private JSpinner spinner_15;
	private JLabel label_4;
	private JPanel panel_23;
	private JButton button_1;
	private JComboBox cb_customCMD2;
	private JPanel panel_24;
	private JSpinner spinner_12;
	private JLabel label_5;
	private JButton button_3;
	private JPanel panel_26;
	private JLabel label_7;
	private JButton button_rh_up;
	private JButton button_rh_down;
	private JLabel label_6;
	private JRadioButton rdbtnStd;
	private JRadioButton rdbtnEr;
	private JRadioButton rdbtnPpb;
	private JRadioButton rdbtnPpm;
	private JPanel panel_27;
	private JButton btnNewButton_9;
	
	// Create a file chooser
    JFileChooser fc;
    private JTextField textField_2;    
    String DefaultFolder; // Default save location
    public static String CurrentFolder;
    /**
     * Full path of the output file. It starts as data.csv in the user's default directory and only
     * changes through the '...' save dialog.
     */
    public static String SaveFile;
	private JPanel panel_31;
	private JPanel panel_32;
	private JPanel panel_33;
	private JPanel panel_34;
	private JPanel panel_35;
	private JPanel panel_36;
	private JPanel panel_16;
	public static JCheckBox Vc2h4ppmcb;
	public static JCheckBox Vco2pctcb;
	public static JCheckBox Vco2ppmcb;
	public static JCheckBox Vo2cb;
	public static JCheckBox VRH;
	public static JCheckBox Vc2h4ppbcb;
	public static JCheckBox checkBox_calco2ppm;
	public static JCheckBox checkBox_calco2pct;
	public static JCheckBox checkBox_calo2;	
	public static JCheckBox cbcal950_c2h4;
	public static JCheckBox cbcal950_co2;
	public static JCheckBox cbcal950_o2;
	public static JCheckBox cbcal950_rh;
	static JButton btnStart;
	private JButton btnSetpointI;
	private JPanel panel_40;
	/**
	 * Holds the verification table. It is hidden when initialize ends, shown by show_verification
	 * and hidden again by remove_verification.
	 */
	private static JPanel panel_verification_result;
	private JButton btnNewButton_11;
	private JPanel panel_42;
	public static JCheckBox checkBox_calc2h4ppb;
	public static JCheckBox checkBox_calc2h4ppm;
	public static JSpinner spinner_vc2h4ppb;
	public static JSpinner spinner_vc2h4ppm;
	public static JSpinner spinner_vco2ppm;
	public static JSpinner spinner_vco2pct;
	public static JSpinner spinner_vo2;
	public static JSpinner spinner_gas_duration;
	public static JLabel progress_label;
	private JPanel panel_43;
	/**
	 * Rows of the verification result table. It is static so the static show_verification and
	 * remove_verification can reach it, which means initialize must have run before either is
	 * called.
	 */
	private static DefaultTableModel dtm;
	JTable verification_table;
	JScrollPane scrollPane_results;
	public static JCheckBox VResetZerocb;
	public static JCheckBox checkBox_rh;
	public static JSpinner spcal950_c2h4;
	public static JSpinner spcal950_co2;
	public static JSpinner spcal950_o2;
	public static JSpinner spcal950_rh;
	private JPanel panel_41;
	public static JCheckBox cbver950_c2h4;
	public static JCheckBox cbver950_co2;
	public static JCheckBox cbver950_o2;
	public static JCheckBox cbver950_rh;
	public static JButton bt_950ver;
	public static JSpinner spver950_c2h4;
	public static JSpinner spver950_co2;
	public static JSpinner spver950_o2;
	public static JCheckBox cbver950_cont;
	public static JCheckBox cbver950_fix;
	public static JCheckBox cbver950_resetZero;
 
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds the window on the Swing event thread, as Swing requires. An exception during
		// construction is only printed, and the window is then never shown.
		EventQueue.invokeLater(new Runnable() {
			public void run() { 
				try {
					Controller window = new Controller();
					window.frmCidMonitor.setVisible(true); 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});  
	}

	/**
	 * Create the application.
	 */
	public Controller() { 
		// The device list exists before initialize runs, so it is never null while the UI is being
		// built.
		device_list = new ArrayList<Board>();
		initialize();		 		
	} 
	/**
	 * Initialize the contents of the frame.
	 */ 
	 
	private void initialize() {
		try {
			// Any failure, for example where this look and feel class is not available, is ignored
			// and the default look and feel stays.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e1) { 
		} 
		frmCidMonitor = new JFrame();
		frmCidMonitor.setResizable(false);
		// Closing the writer flushes its buffer, so rows still held in memory reach the file; the
		// frame's EXIT_ON_CLOSE then ends the process.
		frmCidMonitor.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent arg0) {
				if(writer!=null)
					writer.close();
			}
		});
	    fc = new JFileChooser();
		// The file system view's default directory is the base folder for the output file.
		DefaultFolder = new JFileChooser().getFileSystemView().getDefaultDirectory().toString();
		if(DefaultFolder != null){
			// The default output is "data.csv" in the user's default folder.
			SaveFile = DefaultFolder + File.separator + "data.csv";
		}		
		// Preselects the output file, so the save dialog opens on it.
		fc.setSelectedFile(new File(SaveFile));	
		
		// The version text set here is read back as the suffix of the final title.
		frmCidMonitor.setTitle("v1.23");
		String title = frmCidMonitor.getTitle();
		try {
			// product name is taken from the working directory path
			String product = System.getProperty("user.dir");
			// The title prefix depends on which of three substrings the working directory path
			// contains, tested in the order written. A path that matches none gets the plain
			// "Controller" prefix, and any exception simply leaves the version-only title.
			if(product!= null) {
				if(product.contains("F-950")) {
					frmCidMonitor.setTitle("F-950 Controller " + title);
				}
				else if(product.contains("F-900")) {
					frmCidMonitor.setTitle("F-900 Controller " + title);
				}
				else if(product.contains("CI-900")) {
					frmCidMonitor.setTitle("CI-900 Controller " + title);
				}
				else {
					frmCidMonitor.setTitle("Controller " + title);
				}
			}									
		}
		catch(Exception e1) {
		}
		
		// The frame has a fixed size, and most panels below use null layouts with absolute
		// setBounds(x, y, width, height). Moving or resizing a widget therefore means editing its
		// bounds numbers by hand.
		frmCidMonitor.setBounds(100, 100, 883, 603);
		frmCidMonitor.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frmCidMonitor.getContentPane().setLayout(new BorderLayout(0, 0));

		JPanel panel_4 = new JPanel();
		frmCidMonitor.getContentPane().add(panel_4, BorderLayout.CENTER);
		panel_4.setLayout(new BorderLayout(0, 0));

		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		panel_4.add(tabbedPane, BorderLayout.CENTER);
		

		// One-value seed dataset given to the stabilization chart before any device series is
		// added.
		float [] newData1 = {0};
		
		JPanel panel_1 = new JPanel();
		tabbedPane.addTab("Monitor", null, panel_1, null);
		panel_1.setLayout(null);
		
		panel_35 = new JPanel();
		panel_35.setBounds(1, 273, 352, 78);
		panel_1.add(panel_35);
		panel_35.setLayout(new BoxLayout(panel_35, BoxLayout.X_AXIS));
		
		panel_20 = new JPanel();
		panel_35.add(panel_20);
		panel_20.setLayout(null);
		
		JLabel lblNewLabel_1 = new JLabel("Poll Interval");
		lblNewLabel_1.setBounds(10, 16, 63, 14);
		panel_20.add(lblNewLabel_1);
		
		spinner = new JSpinner();
		spinner.setBounds(75, 11, 63, 24);
		panel_20.add(spinner);
		// Poll interval in seconds: starts at 3, limited to 1 through 60, in steps of 1.
		spinner.setModel(new SpinnerNumberModel(3, 1, 60, 1));
		
		JLabel lbls = new JLabel("(s)");
		lbls.setBounds(148, 16, 19, 14);
		panel_20.add(lbls);
		
		textField_2 = new JTextField();
		// Read-only display of SaveFile; the path can only be changed through the '...' dialog.
		textField_2.setEditable(false);
		textField_2.setBounds(75, 45, 224, 24);
		panel_20.add(textField_2);
		textField_2.setColumns(10);
	    textField_2.setText(SaveFile);	    
				
		JButton btnNewButton_10 = new JButton("...");
		btnNewButton_10.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				 int returnVal = fc.showSaveDialog(fc);
				 if (returnVal == JFileChooser.APPROVE_OPTION) {
					 // Only an approved choice changes SaveFile; cancelling keeps both the current
					 // path and the current writer.
					 SaveFile = fc.getSelectedFile().getPath();
					 textField_2.setText(SaveFile);
					 try {
						// A newly chosen file is opened in append mode and replaces the writer,
						// which is closed.
						PrintWriter previous = writer;
						writer = new PrintWriter(new BufferedWriter(new FileWriter(SaveFile,true)));
						if (previous != null) previous.close();
					} catch (IOException e) {
						// If the new file cannot be opened, the previous writer stays the current
						// one and is not closed.
						e.printStackTrace();
					}
				 }
			}
		});
		btnNewButton_10.setBounds(309, 47, 27, 21);
		panel_20.add(btnNewButton_10);
		
		JLabel lblOutput = new JLabel("Output");
		lblOutput.setBounds(10, 50, 41, 14);
		panel_20.add(lblOutput);
		
		panel_17 = new JPanel();
		// Holds the chart of the selected device; the list listener swaps its contents when a
		// matching client is chosen.
		panel_17.setBounds(354, 0, 514, 344);
		panel_1.add(panel_17);
		panel_17.setLayout(new BorderLayout(0, 0));
		
		panel_36 = new JPanel();
		panel_36.setBounds(0, 0, 353, 157);
		panel_1.add(panel_36);
		panel_36.setLayout(new BoxLayout(panel_36, BoxLayout.X_AXIS));
		
		JPanel panel_2 = new JPanel();
		panel_36.add(panel_2);
		panel_2.setBackground(SystemColor.text);
		panel_2.setBorder(new TitledBorder(null, "", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_2.setLayout(null);
		
		JLabel lblCh = new JLabel("C2H4");
		lblCh.setBounds(22, 21, 43, 20);
		panel_2.add(lblCh);
		lblCh.setFont(new Font("Tahoma", Font.BOLD, 16));
		
		// The reading labels start empty; updateInfo fills them from the selected client's board
		// values.
		CO2Value = new JLabel("");
		CO2Value.setBounds(10, 52, 189, 29);
		panel_2.add(CO2Value);
		CO2Value.setForeground(new Color(0, 0, 255));
		CO2Value.setFont(new Font("Courier New", Font.BOLD, 18));

		C2H4Value = new JLabel("");
		C2H4Value.setBounds(75, 5, 189, 40);
		panel_2.add(C2H4Value);
		C2H4Value.setBackground(Color.DARK_GRAY);
		C2H4Value.setForeground(new Color(255, 0, 0));
		C2H4Value.setFont(new Font("Tahoma", Font.PLAIN, 34));

		O2Value = new JLabel("");
		O2Value.setBounds(10, 83, 189, 29);
		panel_2.add(O2Value);
		O2Value.setForeground(new Color(0, 128, 0));
		O2Value.setFont(new Font("Courier New", Font.BOLD, 18));
		
		FlowrateValue = new JLabel("");
		FlowrateValue.setBounds(75, 123, 189, 29);
		panel_2.add(FlowrateValue);
		FlowrateValue.setFont(new Font("Courier New", Font.BOLD, 18));
		
		TemperatureValue = new JLabel("");
		TemperatureValue.setBounds(209, 53, 93, 27);
		panel_2.add(TemperatureValue);
		TemperatureValue.setFont(new Font("Courier New", Font.BOLD, 18));

		RHValue = new JLabel("");
		RHValue.setBounds(209, 83, 93, 29);
		panel_2.add(RHValue);

		RHValue.setFont(new Font("Courier New", Font.BOLD, 18));
		
		panel_16 = new JPanel();
		panel_16.setBounds(0, 160, 353, 109);
		panel_1.add(panel_16);
		panel_16.setLayout(new BoxLayout(panel_16, BoxLayout.X_AXIS));
				
		JPanel panel_6 = new JPanel();
		panel_16.add(panel_6);
		panel_6.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Manual", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_6.setLayout(null);
					
		// The four unlabeled buttons form a cross: up at the top, left and right at the sides,
		// down at the bottom. Their listeners below send the matching key names.
		JButton btnNewButton_4 = new JButton("");
		btnNewButton_4.setBorder(UIManager.getBorder("CheckBox.border"));
		btnNewButton_4.setBounds(44, 23, 23, 23);
		panel_6.add(btnNewButton_4); 
						
		JButton btnNewButton_3 = new JButton("");
		btnNewButton_3.setBorder(UIManager.getBorder("CheckBox.border"));
		btnNewButton_3.setBounds(22, 48, 23, 23);
		panel_6.add(btnNewButton_3);
		
		JButton btnNewButton_5 = new JButton("");
		btnNewButton_5.setBorder(UIManager.getBorder("CheckBox.border"));
		btnNewButton_5.setBounds(44, 73, 23, 23);
		panel_6.add(btnNewButton_5);
		
		JButton btnNewButton_6 = new JButton("");
		btnNewButton_6.setBorder(UIManager.getBorder("CheckBox.border"));
		btnNewButton_6.setBounds(66, 48, 23, 23);
		panel_6.add(btnNewButton_6);
		
		JButton btnEnter = new JButton("Enter");
		btnEnter.setForeground(SystemColor.textHighlight);
		btnEnter.setBounds(94, 20, 59, 23);
		panel_6.add(btnEnter);
		
		JButton btnStop = new JButton("Stop");
		btnStop.setForeground(new Color(255, 0, 0));
		btnStop.setBackground(SystemColor.menu);
		btnStop.setBounds(130, 48, 59, 23);
		panel_6.add(btnStop);
		
		JButton btnSave = new JButton("Save");
		btnSave.setForeground(new Color(0, 128, 0));
		btnSave.setBounds(108, 75, 59, 23);
		panel_6.add(btnSave);
		
		JLabel lblLoop = new JLabel("CH_IN");
		lblLoop.setBounds(294, 22, 36, 14);
		panel_6.add(lblLoop);
		lblLoop.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		// The text of these three buttons is never set here; updateInfo copies the board's
		// ChamberIN, ChamberOUT and Loop strings into them.
		ChamberInBtn = new JButton("");
		ChamberInBtn.setBorder(UIManager.getBorder("CheckBox.border"));
		ChamberInBtn.setBounds(211, 13, 73, 23);
		panel_6.add(ChamberInBtn);
		
		ChamberOutBtn = new JButton("");
		ChamberOutBtn.setBorder(UIManager.getBorder("CheckBox.border"));
		ChamberOutBtn.setBounds(211, 45, 73, 23);
		panel_6.add(ChamberOutBtn);
		
		lblChout = new JLabel("CH_OUT");
		lblChout.setBounds(294, 50, 54, 14);
		panel_6.add(lblChout);
		lblChout.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		LoopBtn = new JButton("");
		LoopBtn.setBorder(UIManager.getBorder("CheckBox.border"));
		LoopBtn.setBounds(211, 75, 73, 23);
		panel_6.add(LoopBtn);
		
		lblLoop_1 = new JLabel("LOOP");
		lblLoop_1.setBounds(297, 79, 44, 14);
		panel_6.add(lblLoop_1);
		lblLoop_1.setFont(new Font("Tahoma", Font.BOLD, 11));
		
		// Every button in the Manual panel sends one "@setKey,<name>," line to the selected
		// client; for example, LOOP sends "@setKey,Loop,\n". With no client selected, or a
		// disconnected one, the click does nothing and shows no message.
		LoopBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {						
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						selectingClient.sendPacket("@setKey,Loop,\n");
					}			
				}
			}
		});									
		ChamberOutBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {						
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						selectingClient.sendPacket("@setKey,chOUT,\n");
					}			
				}
			}
		});									
		ChamberInBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {						
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						selectingClient.sendPacket("@setKey,chIN,\n");
					}			
				}
			}
		});	
		btnSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {						
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						selectingClient.sendPacket("@setKey,save,\n");
					}			
				}
			}
		});		
		btnStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {						
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						selectingClient.sendPacket("@setKey,stop,\n");
					}			
				}
			}
		});	
		btnEnter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {						
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						selectingClient.sendPacket("@setKey,enter,\n");
					}			
				}
			}
		});			
		btnNewButton_6.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {						
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						selectingClient.sendPacket("@setKey,right,\n");
					}			
				}
			}
		});								
		btnNewButton_5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {						
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						selectingClient.sendPacket("@setKey,down,\n");
					}			
				}
			}
		});							
		btnNewButton_3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {						
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						selectingClient.sendPacket("@setKey,left,\n");
					}			
				}
			}
		});	
		btnNewButton_4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						selectingClient.sendPacket("@setKey,up,\n");
					}			
				}
			}
		});	

		
		JPanel panel = new JPanel();
		// The Connection tab is fully built even in user mode. It is only removed from the tab
		// pane later, so its widgets and listeners still exist and are still used.
		tabbedPane.addTab("Connection", null, panel, null);
		panel.setLayout(null);
		
		panel_33 = new JPanel();
		panel_33.setBounds(10, 23, 329, 69);
		panel.add(panel_33);
		panel_33.setLayout(new BoxLayout(panel_33, BoxLayout.X_AXIS));
		
		panel_19 = new JPanel();
		panel_33.add(panel_19);
		panel_19.setBorder(new TitledBorder(null, "Serial", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_19.setLayout(null);
		
		JLabel lblSerialport = new JLabel("Serial Port");
		lblSerialport.setBounds(29, 29, 63, 18);
		panel_19.add(lblSerialport);
		// Items are not filled here; the focus listener below fills them each time the box gains
		// focus.
		comboBox = new JComboBox<String>();
		comboBox.setBounds(90, 24, 105, 23);
		panel_19.add(comboBox);
		comboBox.setOpaque(false);
		comboBox.setBorder(new LineBorder(new Color(171, 173, 179)));
		comboBox.setBackground(Color.WHITE);
		
		JButton btnNewButton = new JButton("Open");
		btnNewButton.setBounds(229, 24, 73, 23);
		panel_19.add(btnNewButton);
		
		panel_34 = new JPanel();
		panel_34.setBounds(10, 103, 329, 214);
		panel.add(panel_34);
		panel_34.setLayout(new BoxLayout(panel_34, BoxLayout.X_AXIS));
		
		panel_18 = new JPanel();
		panel_34.add(panel_18);
		panel_18.setBorder(new TitledBorder(null, "WiFi", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_18.setLayout(null);
		
		textField = new JTextField();
		textField.setBounds(87, 23, 86, 25);
		panel_18.add(textField);
		// Default network port. It is parsed once when server0 is built and again by each Start in
		// start_stop_server.
		textField.setText("50005");
		textField.setColumns(10);
		
		btnNewButton_2 = new JButton("Start");
		btnNewButton_2.setBounds(214, 24, 105, 23);
		panel_18.add(btnNewButton_2);
		
		JLabel lblNetworkPort = new JLabel("Network Port");
		lblNetworkPort.setBounds(14, 27, 76, 14);
		panel_18.add(lblNetworkPort);
		
		JLabel lblSsid = new JLabel("Network ID");
		lblSsid.setBounds(14, 79, 63, 17);
		panel_18.add(lblSsid);
		
		JLabel lblNewLabel = new JLabel("Passcode");
		lblNewLabel.setBounds(14, 107, 46, 14);
		panel_18.add(lblNewLabel);
		
		textField_1 = new JTextField();
		textField_1.setBounds(87, 73, 116, 23);
		panel_18.add(textField_1);
		textField_1.setColumns(10);
		
		passwordField = new JPasswordField();
		passwordField.setBounds(87, 101, 116, 23);
		panel_18.add(passwordField);
		
		JButton btnNewButton_1 = new JButton("Save to Device");
		btnNewButton_1.setBounds(214, 101, 105, 23);
		panel_18.add(btnNewButton_1);
		
		lblDeviceSeries = new JLabel("Dev Series");
		lblDeviceSeries.setBounds(14, 181, 63, 14);
		panel_18.add(lblDeviceSeries);
		
		spinner_5 = new JSpinner();
		spinner_5.setBounds(87, 173, 46, 30);
		panel_18.add(spinner_5);
		// The two series spinners form one ID as first * 1000 + second. spinner_6 keeps the
		// default integer model, which starts at 0.
		spinner_5.setModel(new SpinnerNumberModel(new Integer(14), null, null, new Integer(1)));
		
		spinner_6 = new JSpinner();
		spinner_6.setBounds(144, 173, 55, 30);
		panel_18.add(spinner_6);
		
		JButton btnNewButton_8 = new JButton("Set Series");
		btnNewButton_8.setBounds(214, 177, 104, 23);
		panel_18.add(btnNewButton_8);
		btnNewButton_8.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Worked example: spinners at 14 and 1 give 14 * 1000 + 1 = 14001, so id is
				// "14001" and the packet is "@set series $14001$\n".
				Integer i = (int)spinner_5.getValue()*1000+(int)spinner_6.getValue();
				String id = i.toString();
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						selectingClient.sendPacket("@set series $"+id+"$\n");
						// The old deviceID entry is removed and the new one is appended, so the
						// device moves to the end of the list and its selection is cleared.
						// clientID is rebuilt from the new deviceID, so later substring searches
						// on the list text still find this client.
						list_model_clients.removeElement(selectingClient.deviceID);
						selectingClient.deviceID = selectingClient.devType + "-" + id;
						selectingClient.clientID = selectingClient.deviceID + "-" + selectingClient.connection_mode + "-" + "Thread";
						list_model_clients.addElement(selectingClient.deviceID);					
					}			
				}
			}
		});
		
		
		btnNewButton_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				ControllerClient client;
				String packet_value;	
				// check if nothing is selected first
				if(list.isSelectionEmpty()) {
					printDebugMessage("","No device selected!");
					return;
				}
				// search through clients
				for(Iterator<ControllerClient> iterator = server0.client_list.iterator(); iterator.hasNext();){
					client = iterator.next();
					// The first client whose clientID contains the selected text is used, and the
					// search stops there whether or not that client is connected.
					if(client.clientID != null && client.clientID.contains(list.getSelectedValue())) {
						//client found
						if(!client.is_connected) {
							printDebugMessage(client.clientID,"device not connected!");
							return;
						}
						else {
							textArea.setText(textArea.getText() + "\n" 
									 + "setting network info");
								packet_value = textField_1.getText() + "," + passwordField.getText();
								// Spaces become '$' before sending. For example, ID "lab net" and
								// passcode "a b" give "@setNW,lab$net,a$b,\n".
								packet_value = packet_value.replace(" ", "$");
								client.sendPacket("@setNW," + packet_value + ",\n");
						}
						return;
					}
				}	
				// Reached only when no clientID contains the selected text.
				printDebugMessage("","No device connected!");
			}
		});
				
		btnNewButton_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The same toggle is also used by the Automatic tab's Start buttons to stop
				// broadcasting.
				start_stop_server();													
			}
		});
		

		// The server object exists from startup, but its thread is started only by the first Start
		// in start_stop_server.
		server0 = new ControllerServer(Integer.parseInt(textField.getText()));
		
		// the "Open" button connects the selected serial port
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Opens the port chosen in the combo box and adds a USB client for it.
				connectUSBSerial();
			}
		});
		
		comboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
			}			
		});
		
		//Refresh the serial port list when the combo box gains focus
		comboBox.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent arg0) {
				
				//Pulling from available COM port list
				COMportNames = SerialPortList.getPortNames();
				
				//clear the drop-down menu
				comboBox.removeAllItems();
				
				//iterate through array of all active COM ports
				for(String item: COMportNames) {
					comboBox.addItem(item);
				}
			}
		});
		
		
		// Holds the calibration sub-tabs (950, 900 and Automatic); it is placed into the main pane
		// as the Calibration tab further down.
		tabbedPane_1 = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane_1.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent arg0) {
			}
		});
		JPanel panel_3 = new JPanel();		
		
		// STANDARD chart titled "Gain", seeded with a single zero value. Pair Stabilizer adds a
		// series for each device it pairs.
		stab_charts = new XYchart(XYchart.CHART_TYPE.STANDARD, "Gain");
		stab_charts.appendDataset(newData1); //adds data to chart.
		
		tabbedPane.addTab("Stabilization", null, panel_3, null);
		panel_3.setLayout(null);
		
		JPanel panel_5 = new JPanel();
		// The setBounds call further down replaces these bounds, so only that later rectangle
		// takes effect.
		panel_5.setBounds(new Rectangle(3, 3, 3, 3)); // left , top, width, height			
		panel_5.setAlignmentY(Component.BOTTOM_ALIGNMENT);
		panel_5.setAlignmentX(Component.RIGHT_ALIGNMENT);
		panel_5.setBackground(SystemColor.menu);
		panel_5.setBorder(new TitledBorder(null, "Status", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_5.setBounds(10, 11, 323, 153);
		panel_3.add(panel_5);
		panel_5.setLayout(null);
		
		// updateInfo rewrites State, Duration, Offset and Gain only when the selected client has a
		// stabilization object.
		StateValue = new JLabel("State:  Unknown");
		StateValue.setBounds(10, 21, 192, 21);
		StateValue.setFont(new Font("Lucida Console", Font.PLAIN, 16));
		panel_5.add(StateValue);
		
		GainValue = new JLabel("");
		GainValue.setFont(new Font("Lucida Console", Font.PLAIN, 16));
		GainValue.setBounds(10, 131, 248, 21);
		panel_5.add(GainValue);
		
		OffsetValue = new JLabel("");
		OffsetValue.setFont(new Font("Lucida Console", Font.PLAIN, 16));
		OffsetValue.setBounds(10, 98, 261, 21);		
		panel_5.add(OffsetValue);
				
		JLabel StatusValue = new JLabel("Status: Unknown");
		StatusValue.setFont(new Font("Lucida Console", Font.PLAIN, 16));
		StatusValue.setBounds(10, 66, 192, 21);
		panel_5.add(StatusValue);
		
		stab_count = new JLabel("Duration: Unknown");
		stab_count.setFont(new Font("Lucida Console", Font.PLAIN, 16));
		stab_count.setBounds(10, 42, 192, 21);
		panel_5.add(stab_count);
		
		comboBox_1 = new JComboBox<String>();
		comboBox_1.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent arg0) {							
				// The list is rebuilt from server0.client_list on every focus gain. It takes only
				// clients whose clientID contains "STAB", and skips clients with a null clientID.
				comboBox_1.removeAllItems();		
				// add connected stabilizer platform to combobox
				for(ControllerClient client: server0.client_list){
					if( client.clientID != null && client.clientID.contains("STAB")) {
						comboBox_1.addItem(client.clientID);
					}
				}
			}
		});		
		comboBox_1.setBounds(20, 179, 119, 25);
		panel_3.add(comboBox_1);
		
		JButton btnNewButton_7 = new JButton("Pair Stabilizer");
		btnNewButton_7.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				ControllerClient client;
				String stabclient = null;
				// Only a selected device with a stabilization can be paired.
				if(comboBox_1.getSelectedItem() != null && selectingClient != null && selectingClient.stabilization != null) {
					stabclient = comboBox_1.getSelectedItem().toString(); 
					// search through clients
					for(Iterator<ControllerClient> iterator = server0.client_list.iterator(); iterator.hasNext();){
						client = iterator.next();
						// The chosen stabilizer's board is stored on the selected device's
						// stabilization. The new chart series is named after the selected device's
						// deviceID, not after the stabilizer.
						if( client.clientID != null && client.clientID.contains(stabclient)) {
							selectingClient.stabilization.stabilizer = client.board;							
							stab_charts.addNewSeries(selectingClient.deviceID); //add data series
							break;
						}
					}
				}				
			}
		});
		btnNewButton_7.setBounds(182, 180, 109, 23);
		panel_3.add(btnNewButton_7);		
		
		JPanel panel_21 = new JPanel();
		panel_21.setBounds(343, 11, 514, 322);
		panel_3.add(panel_21);
		panel_21.setLayout(new BorderLayout(0, 0));

		// The stabilization chart fills the area to the right of the controls.
		panel_21.add(stab_charts);
		
		JSpinner spinner_9 = new JSpinner();
		spinner_9.setModel(new SpinnerNumberModel(new Integer(2000), null, null, new Integer(100)));
		spinner_9.setBounds(55, 215, 84, 25);
		panel_3.add(spinner_9);
		
		JButton btnSetGasPpb = new JButton("set Gas");
		btnSetGasPpb.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
			}
		});
		
		btnSetGasPpb.setBounds(182, 214, 109, 23);
		panel_3.add(btnSetGasPpb);
		
		spinner_15 = new JSpinner();
		// Interval in minutes, starting at 45.
		spinner_15.setModel(new SpinnerNumberModel(new Integer(45), null, null, new Integer(1)));
		spinner_15.setBounds(55, 247, 84, 25);
		panel_3.add(spinner_15);
		
		JButton btnSetInterval = new JButton("set Interval");
		btnSetInterval.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {						
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						// The Integer value is printed without a decimal, so 45 sends "@set stab
						// Param cycle_time $45$\n".
						selectingClient.sendPacket("@set stab Param cycle_time $" + spinner_15.getValue() + "$\n");
					}			
				}
			}
		});
		btnSetInterval.setBounds(182, 248, 109, 23);
		panel_3.add(btnSetInterval);
		
		JLabel lblNewLabel_3 = new JLabel("ppb");
		lblNewLabel_3.setBounds(149, 220, 27, 14);
		panel_3.add(lblNewLabel_3);
		
		JLabel lblMin = new JLabel("min");
		lblMin.setBounds(149, 252, 27, 14);
		panel_3.add(lblMin);
		
		tabbedPane.addTab("Calibration", null, tabbedPane_1, null);
		// Index 3 is the Calibration tab just added (Monitor 0, Connection 1, Stabilization 2,
		// Calibration 3). This call runs before the user-mode removal below, which would shift
		// those indices.
		tabbedPane.setEnabledAt(3, true);
		
		// user mode hides the Stabilization and Connection tabs
		if(isUserMode) // user mode
		{
			// Removing the tabs keeps the panels and widgets alive, so comboBox, textField and
			// btnNewButton_2 remain usable by connectUSBSerial and start_stop_server.
			tabbedPane.remove(panel_3);
			tabbedPane.remove(panel);
		}
		
		panel_7 = new JPanel();
		// Inputs on this sub-tab start disabled; Panel_calibration_950_Enable turns them on when a
		// device whose devType contains "F950" is selected.
		tabbedPane_1.addTab("950", null, panel_7, null);
		panel_7.setLayout(null);
		
		panel_8 = new JPanel();
		panel_8.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "2. Flow: adjust according to flow meter", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_8.setBounds(10, 73, 228, 63);
		panel_7.add(panel_8);
		panel_8.setLayout(null);
		
		spinner_1 = new JSpinner();
		spinner_1.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent arg0) {
				//only send a packet if (Flow unit) exceeds minimum range
				if(selectingClient != null && selectingClient.is_connected
						&& Float.parseFloat(spinner_1.getValue().toString()) > 0.001) {
					selectingClient.sendPacket("@set flow_unit $" + spinner_1.getValue() + "$\n");
					selectingClient.board.flow_sensor.flow_unit = Float.parseFloat(spinner_1.getValue().toString());
				}
			}
		});
		spinner_1.setEnabled(false);
		// Float model with a minimum of 0, no maximum and a step of 0.001.
		spinner_1.setModel(new SpinnerNumberModel(new Float(0), new Float(0), null, new Float(0.001)));
		spinner_1.setBounds(135, 22, 61, 31);
		panel_8.add(spinner_1);
		
		JLabel lblFlowUnit = new JLabel("Flow Unit (mL/pulse)");
		lblFlowUnit.setBounds(10, 30, 115, 14);
		panel_8.add(lblFlowUnit);
		
		panel_9 = new JPanel();
		panel_9.setLayout(null);
		panel_9.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "1. Zeroes All Sensors: Use KMnO4", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_9.setBounds(10, 11, 228, 51);
		panel_7.add(panel_9);
		
		btnSetZeroes = new JButton("Set Zeroes");
		btnSetZeroes.setEnabled(false);
		btnSetZeroes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {						
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						// The packet keeps a space before its newline, as the device receives it.
						selectingClient.sendPacket("@set zero_auto \n");
					}			
				}
			}
		});		 
		btnSetZeroes.setBounds(10, 20, 89, 23);
		panel_9.add(btnSetZeroes);
		
		panel_10 = new JPanel();
		panel_10.setLayout(null);
		panel_10.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Custom CMD", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_10.setBounds(10, 229, 340, 43);
		panel_7.add(panel_10);
		
		btnSend = new JButton("Send");
		btnSend.setEnabled(false);
		btnSend.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
			            // The combo box is editable, so typed text is sent as-is with a newline
			            // added; the text area is cleared right after sending.
			            selectingClient.sendPacket(cb_customCMD.getSelectedItem() + "\n");
			            textArea.setText("");
					}			
				}
			}
		});
		btnSend.setBounds(273, 13, 57, 23);
		panel_10.add(btnSend);
		
		cb_customCMD = new JComboBox();
		// Preset commands wrap values in $...$, as the other packets do. This list has one more
		// entry (pump_V) than the 900 tab's list.
		cb_customCMD.setModel(new DefaultComboBoxModel(new String[] {"@get param_info", "@set co2 gain $0.50$", "@set co2 offset $1.2$", "@set co2 stabilize_thd $0.002$", "@set o2g2 gain $51002$", "@set o2g2 offset $1200$", "@set o2g2 stabilize_thd $0.009$", "@set c2h4 gain $800$", "@set c2h4 offset $1500$", "@set c2h4 stabilize_thd $0.005$", "@set flow_rate $67$", "@set external_V $1.45$", "@set pump_V $1.00$"}));
		cb_customCMD.setMaximumRowCount(16);
		cb_customCMD.setEditable(true);
		cb_customCMD.setBounds(10, 14, 240, 20);
		panel_10.add(cb_customCMD);
		
		panel_11 = new JPanel();
		panel_11.setLayout(null);
		panel_11.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "4. O2: Use O2 standard", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_11.setBounds(397, 11, 258, 63);
		panel_7.add(panel_11);
		
		btnSetSpan = new JButton("Set Span");
		btnSetSpan.setEnabled(false);
		btnSetSpan.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						// spinner_2 holds a Float, which prints with a decimal, so the default 50
						// sends "@set span_auto o2g2 $50.0$\n".
						selectingClient.sendPacket("@set span_auto o2g2 $"+spinner_2.getValue()+"$\n");
					}							
				}
			}
		});
		btnSetSpan.setBounds(129, 25, 89, 23);
		panel_11.add(btnSetSpan);
		
		spinner_2 = new JSpinner();
		spinner_2.setEnabled(false);
		spinner_2.setModel(new SpinnerNumberModel(new Float(50), null, null, new Float(1)));
		spinner_2.setBounds(27, 21, 61, 31);
		panel_11.add(spinner_2);
		
		JLabel label = new JLabel("%");
		label.setBounds(92, 29, 27, 14);
		panel_11.add(label);
		
		panel_12 = new JPanel();
		panel_12.setLayout(null);
		panel_12.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "5. CO2: Use CO2 standard", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_12.setBounds(397, 85, 258, 63);
		panel_7.add(panel_12);
		
		btnSetSpan1 = new JButton("Set Span");
		btnSetSpan1.setEnabled(false);
		btnSetSpan1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {						
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						// With the default Float 20 this sends "@set span_auto co2 $20.0$\n".
						selectingClient.sendPacket("@set span_auto co2 $"+spinner_3.getValue()+"$\n");
					}							
				}
			}
		});
		btnSetSpan1.setBounds(129, 25, 89, 23);
		panel_12.add(btnSetSpan1);
		
		spinner_3 = new JSpinner();
		spinner_3.setEnabled(false);
		spinner_3.setModel(new SpinnerNumberModel(new Float(20), null, null, new Float(1)));
		spinner_3.setBounds(27, 21, 61, 31);
		panel_12.add(spinner_3);
		
		JLabel label_1 = new JLabel("%");
		label_1.setBounds(92, 29, 27, 14);
		panel_12.add(label_1);
		
		panel_13 = new JPanel();
		panel_13.setLayout(null);
		panel_13.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "6. C2H4: Use C2H4 standard", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_13.setBounds(397, 165, 258, 63);
		panel_7.add(panel_13);
		
		
		btnSetSpan2 = new JButton("Set Span");
		btnSetSpan2.setEnabled(false);
		btnSetSpan2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						// With the default Float 20 this sends "@set span_auto c2h4 $20.0$\n".
						selectingClient.sendPacket("@set span_auto c2h4 $"+spinner_4.getValue()+"$\n");
					}									
				}
			}
		});
		btnSetSpan2.setBounds(129, 25, 89, 23);
		panel_13.add(btnSetSpan2);
		
		spinner_4 = new JSpinner();
		spinner_4.setEnabled(false);
		spinner_4.setModel(new SpinnerNumberModel(new Float(20), null, null, new Float(1)));
		spinner_4.setBounds(27, 21, 61, 31);
		panel_13.add(spinner_4);
		
		JLabel lblPpm = new JLabel("ppm");
		lblPpm.setBounds(92, 29, 27, 14);
		panel_13.add(lblPpm);
		
		panel_15 = new JPanel();
		panel_15.setLayout(null);
		panel_15.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "3. RH", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_15.setBounds(10, 142, 359, 63);
		panel_7.add(panel_15);
		
		btnSetSpan3 = new JButton("Setpoint I");
		btnSetSpan3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient != null) {
					if(selectingClient.is_connected) {	
						// Sends the reference humidity and temperature first, then the zero
						// command, so the device has both values before it zeroes.
						selectingClient.sendPacket("@set humid ext_rh $"+spinner_7.getValue() + "$\n");
						selectingClient.sendPacket("@set humid ext_t $"+spinner_8.getValue() + "$\n");					
						selectingClient.sendPacket("@set humid zero_auto \n");
						btnSetSpan3.setEnabled(false);
						btnNewButton_11.setEnabled(true);
					}									
				}
			}
		});
		
		btnSetSpan3.setEnabled(false);
		btnSetSpan3.setBounds(143, 25, 98, 23);
		panel_15.add(btnSetSpan3);
		
		spinner_7 = new JSpinner();
		spinner_7.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent arg0) {
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
					}
				}
			}
		});
		// Reference humidity in percent: starts at 35, step 0.1, no bounds.
		spinner_7.setModel(new SpinnerNumberModel(new Float(35), null, null, new Float(0.1)));
		spinner_7.setEnabled(false);
		spinner_7.setBounds(10, 21, 45, 31);
		panel_15.add(spinner_7);
		
		label_2 = new JLabel("%");
		label_2.setBounds(56, 29, 27, 14);
		panel_15.add(label_2);
		
		spinner_8 = new JSpinner();
		spinner_8.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
					}
				}
			}
		});
		spinner_8.setEnabled(false);
		// Reference temperature in degrees C: starts at 25, step 0.1.
		spinner_8.setModel(new SpinnerNumberModel(new Float(25), null, null, new Float(0.1)));
		spinner_8.setBounds(75, 21, 45, 31);
		panel_15.add(spinner_8);
		
		lblC = new JLabel("C");
		lblC.setBounds(125, 29, 27, 14);
		panel_15.add(lblC);
		
		btnNewButton_11 = new JButton("Setpoint II");
		btnNewButton_11.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						// Same reference values as Setpoint I, followed by the span command
						// instead of zero.
						selectingClient.sendPacket("@set humid ext_rh $"+spinner_7.getValue() + "$\n");
						selectingClient.sendPacket("@set humid ext_t $"+spinner_8.getValue() + "$\n");
						selectingClient.sendPacket("@set humid span_auto \n");
						btnSetSpan3.setEnabled(true);
						btnNewButton_11.setEnabled(false);
				
					}									
				}
			}
		});
		btnNewButton_11.setBounds(251, 25, 98, 23);
		panel_15.add(btnNewButton_11);
		
		panel_14 = new JPanel();
		// Inputs on this sub-tab start disabled; Panel_calibration_900_Enable turns them on for
		// devices whose devType contains "CI900" or "CALI".
		tabbedPane_1.addTab("900", null, panel_14, null);
		panel_14.setLayout(null);
		
		panel_22 = new JPanel();
		panel_22.setLayout(null);
		panel_22.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "3. RH: Use ambient air, C2H4 PPB off/PPM on", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_22.setBounds(10, 128, 368, 102);
		panel_14.add(panel_22);
		
		btnSetpointII = new JButton("Setpoint II");
		btnSetpointII.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The 500 ms sleeps run on the Swing event thread, so the window stops repainting
				// for about 1 s, or 1.2 s with Both selected, while the packets are spaced out.
				if(selectingClient != null && selectingClient.is_connected) {
					selectingClient.sendPacket("@set humid ext_rh $"+spinner_10.getValue() + "$\n");	
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					selectingClient.sendPacket("@set humid ext_t $"+spinner_11.getValue() + "$\n");
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// In and Out each send one span command. Both sends the "in" command, waits
					// 200 ms, then sends the "out" command.
					if(rdbtnNewRadioButton.isSelected()) // IN
					{
						selectingClient.sendPacket("@set humid in span_auto \n");
					}
					else if(rdbtnNewRadioButton_1.isSelected()) // OUT
					{
						selectingClient.sendPacket("@set humid out span_auto \n");
					}
					else 
					{
						selectingClient.sendPacket("@set humid in span_auto \n");
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						selectingClient.sendPacket("@set humid out span_auto \n");
					}
					btnSetpointII.setEnabled(false);
					btnSetpointI.setEnabled(true);								
				}
			}
		});
		// Setpoint II starts disabled, and Panel_calibration_900_Enable never changes it, so a run
		// can only begin with Setpoint I.
		btnSetpointII.setEnabled(false);
		btnSetpointII.setBounds(125, 68, 99, 23);
		panel_22.add(btnSetpointII);
		
		spinner_10 = new JSpinner();
		// Reference humidity, limited to 0 through 100 in steps of 0.1.
		spinner_10.setModel(new SpinnerNumberModel(new Float(25), new Float(0), new Float(100), new Float(0.1)));
		spinner_10.setEnabled(false);
		spinner_10.setBounds(10, 21, 45, 31);
		panel_22.add(spinner_10);
		
		label_3 = new JLabel("%");
		label_3.setBounds(56, 29, 27, 14);
		panel_22.add(label_3);
		
		spinner_11 = new JSpinner();
		spinner_11.setModel(new SpinnerNumberModel(new Float(25), null, null, new Float(0.1)));
		spinner_11.setEnabled(false);
		spinner_11.setBounds(75, 21, 45, 31);
		panel_22.add(spinner_11);
		
		label_4 = new JLabel("C");
		label_4.setBounds(125, 29, 27, 14);
		panel_22.add(label_4);
		
		rdbtnNewRadioButton = new JRadioButton("In");
		rdbtnNewRadioButton.setSelected(true);
		rdbtnNewRadioButton.setBounds(136, 25, 45, 23);
		panel_22.add(rdbtnNewRadioButton);
		
		rdbtnNewRadioButton_1 = new JRadioButton("Out");
		rdbtnNewRadioButton_1.setBounds(177, 25, 45, 23);
		panel_22.add(rdbtnNewRadioButton_1);
		
		radioButton_2 = new JRadioButton("Both");
		radioButton_2.setBounds(227, 25, 56, 23);
		panel_22.add(radioButton_2);
		
		// Keeps exactly one of In, Out and Both selected; In is selected by default.
		ButtonGroup group = new ButtonGroup();//Groups the above buttons
	    group.add(rdbtnNewRadioButton);
	    group.add(rdbtnNewRadioButton_1);	    	
	    group.add(radioButton_2);
		
		btnSetpointI = new JButton("Setpoint I");
		btnSetpointI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if(selectingClient != null && selectingClient.is_connected) {
					selectingClient.sendPacket("@set humid ext_rh $"+spinner_10.getValue() + "$\n");
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					selectingClient.sendPacket("@set humid ext_t $"+spinner_11.getValue() + "$\n");
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Mirrors Setpoint II with zero commands. With Both, the gap between the in
					// and out commands is 500 ms here, so the button blocks the UI for about 1.5
					// s.
					if(rdbtnNewRadioButton.isSelected()) // IN
					{
						selectingClient.sendPacket("@set humid in zero_auto \n");
					}
					else if(rdbtnNewRadioButton_1.isSelected()) // OUT
					{
						selectingClient.sendPacket("@set humid out zero_auto \n");
					}
					else 
					{
						selectingClient.sendPacket("@set humid in zero_auto \n");
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						selectingClient.sendPacket("@set humid out zero_auto \n");
					}
					btnSetpointII.setEnabled(true);
					btnSetpointI.setEnabled(false);
				}
			}
		});
		btnSetpointI.setEnabled(false);
		btnSetpointI.setBounds(10, 68, 99, 23);
		panel_22.add(btnSetpointI);
		
		panel_40 = new JPanel();
		panel_40.setBorder(new TitledBorder(null, "Zero", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_40.setBounds(289, 11, 69, 80);
		panel_22.add(panel_40);
		panel_40.setLayout(null);
		
		button_rh_up = new JButton("+");
		button_rh_up.setBounds(10, 21, 45, 23);
		panel_40.add(button_rh_up);
		button_rh_up.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						String sensor;
						// Only In selects the "in" sensor; Out and Both both send "out". This +
						// button sends the word "down", and the - button below sends "up".
						if(rdbtnNewRadioButton.isSelected())
						{
							sensor = "in";
						}
						else sensor = "out";
						selectingClient.sendPacket("@set zero_man humid " + sensor + " down\n");
					}			
				}
				
			}
		});
		button_rh_up.setEnabled(false);
		
		button_rh_down = new JButton("-");
		button_rh_down.setBounds(10, 46, 45, 23);
		panel_40.add(button_rh_down);
		button_rh_down.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						String sensor;
						if(rdbtnNewRadioButton.isSelected())
						{
							sensor = "in";
						}
						else sensor = "out";
						selectingClient.sendPacket("@set zero_man humid " + sensor + " up\n");
					}			
				}
				
			}
		});
		button_rh_down.setEnabled(false);
		
		panel_23 = new JPanel();
		panel_23.setLayout(null);
		panel_23.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Custom CMD", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_23.setBounds(10, 241, 302, 43);
		panel_14.add(panel_23);
		
		button_1 = new JButton("Send");
		button_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if(selectingClient != null) {
					if(selectingClient.is_connected) {					
			            // The 900 tab's own editable preset box; the text area is cleared after
			            // sending.
			            selectingClient.sendPacket(cb_customCMD2.getSelectedItem() + "\n");
			            textArea.setText("");
					}			
				}
			}
		});
		button_1.setBounds(237, 13, 57, 23);
		panel_23.add(button_1);
		
		cb_customCMD2 = new JComboBox();
		cb_customCMD2.setModel(new DefaultComboBoxModel(new String[] {"@get param_info", "@set co2 gain $0.50$", "@set co2 offset $1.2$", "@set co2 stabilize_thd $0.002$", "@set o2g2 gain $51002$", "@set o2g2 offset $1200$", "@set o2g2 stabilize_thd $0.009$", "@set c2h4 gain $800$", "@set c2h4 offset $1500$", "@set c2h4 stabilize_thd $0.005$", "@set flow_rate $67$", "@set external_V $1.45$"}));
		cb_customCMD2.setMaximumRowCount(16);
		cb_customCMD2.setEditable(true);
		cb_customCMD2.setBounds(10, 14, 217, 20);
		panel_23.add(cb_customCMD2);
		
		panel_24 = new JPanel();
		panel_24.setLayout(null);
		panel_24.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "4. O2: Use O2 standard", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_24.setBounds(401, 11, 308, 73);
		panel_14.add(panel_24);
		
		spinner_12 = new JSpinner();
		// Integer model, so values go out without decimals; the default sends "$50$".
		spinner_12.setModel(new SpinnerNumberModel(new Integer(50), null, null, new Integer(1)));
		spinner_12.setEnabled(false);
		spinner_12.setBounds(27, 21, 61, 31);
		panel_24.add(spinner_12);
		
		label_5 = new JLabel("%");
		label_5.setBounds(92, 29, 27, 14);
		panel_24.add(label_5);
		
		button_3 = new JButton("Set Span");
		button_3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						selectingClient.sendPacket("@set span_auto o2g2 $"+spinner_12.getValue()+"$\n");
					}							
				}
			}
		});
		button_3.setEnabled(false);
		button_3.setBounds(118, 25, 89, 23);
		panel_24.add(button_3);
		
		button_o2_down = new JButton("-");
		button_o2_down.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						// This - button sends "up"; the + button below sends "down".
						selectingClient.sendPacket("@set zero_man o2g2 up\n");
					}			
				}				
			}
		});
		button_o2_down.setEnabled(false);
		button_o2_down.setBounds(259, 39, 45, 23);
		panel_24.add(button_o2_down);
		
		button_o2_up = new JButton("+");
		button_o2_up.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						selectingClient.sendPacket("@set zero_man o2g2 down\n");
					}			
				}				
			}
		});
		button_o2_up.setEnabled(false);
		button_o2_up.setBounds(259, 11, 45, 23);
		panel_24.add(button_o2_up);
		
		JLabel lblZero = new JLabel("Zero");
		lblZero.setBounds(233, 29, 27, 14);
		panel_24.add(lblZero);
		
		JPanel panel_25 = new JPanel();
		panel_25.setLayout(null);
		panel_25.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "5. CO2: Use CO2 standard", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_25.setBounds(400, 95, 309, 73);
		panel_14.add(panel_25);
		
		spinner_13 = new JSpinner();
		spinner_13.setModel(new SpinnerNumberModel(new Integer(20), null, null, new Integer(1)));
		spinner_13.setEnabled(false);
		spinner_13.setBounds(27, 21, 61, 31);
		panel_25.add(spinner_13);
		
		label_6 = new JLabel("%");
		label_6.setBounds(92, 29, 27, 14);
		panel_25.add(label_6);
		
		button_5 = new JButton("Set Span");
		button_5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						String sensor;
						// PPM selects co2_hires and PCT selects co2_lores. For example, PPM at
						// 1000 sends "@set span_auto co2_hires $1000$\n".
						if(rdbtnStd.isSelected())
						{
							sensor = "co2_hires";
						}
						else sensor = "co2_lores";
						selectingClient.sendPacket("@set span_auto " + sensor + " $"+spinner_13.getValue()+"$\n");
					}			
				}				
			}
		});
		button_5.setEnabled(false);
		button_5.setBounds(118, 39, 89, 23);
		panel_25.add(button_5);
		
		button_co2lo_down = new JButton("-");
		button_co2lo_down.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						String sensor;
						if(rdbtnStd.isSelected())
						{
							sensor = "co2_hires";
						}
						else sensor = "co2_lores";
						// For CO2, - sends "down" and + sends "up", for the sensor chosen by the
						// PPM/PCT radios.
						selectingClient.sendPacket("@set zero_man " + sensor + " down\n");
					}			
				}				
			}
		});
		button_co2lo_down.setEnabled(false);
		button_co2lo_down.setBounds(257, 39, 45, 23);
		panel_25.add(button_co2lo_down);
		
		button_co2lo_up = new JButton("+");
		button_co2lo_up.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						String sensor;
						if(rdbtnStd.isSelected())
						{
							sensor = "co2_hires";
						}
						else {
							sensor = "co2_lores";
						}
						selectingClient.sendPacket("@set zero_man " + sensor + " up\n");
					}			
				}				
			}
		});
		button_co2lo_up.setEnabled(false);
		button_co2lo_up.setBounds(257, 11, 45, 23);
		panel_25.add(button_co2lo_up);
		
		label_7 = new JLabel("Zero");
		label_7.setBounds(232, 15, 27, 14);
		panel_25.add(label_7);
		
		rdbtnStd = new JRadioButton("PPM");
		rdbtnStd.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
		        // The listener runs on both select and deselect, and each switch installs a new
		        // model, so the entered value goes back to that unit's default. Because
		        // setSelected(true) below runs after this listener is attached, spinner_13 starts
		        // with the 1000 ppm model (step 100) and the label "ppm", not the 20 % model set
		        // above.
		        if(rdbtnStd.isSelected())
		        {		        	
		        	label_6.setText("ppm");		        	
		        	spinner_13.setModel(new SpinnerNumberModel(new Integer(1000), null, null, new Integer(100)));
		        }
		        else
		        {
		        	label_6.setText("%");
		        	spinner_13.setModel(new SpinnerNumberModel(new Integer(20), null, null, new Integer(1)));
		        }
			}
		});
		rdbtnStd.setSelected(true);
		rdbtnStd.setBounds(118, 11, 51, 23);
		panel_25.add(rdbtnStd);
		
		rdbtnEr = new JRadioButton("PCT");
		rdbtnEr.setBounds(165, 11, 45, 23);
		panel_25.add(rdbtnEr);
		
		ButtonGroup group1 = new ButtonGroup();//Groups the above buttons
	    group1.add(rdbtnStd);
	    group1.add(rdbtnEr);
		
		panel_26 = new JPanel();
		panel_26.setLayout(null);
		panel_26.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "1. Flow: ", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_26.setBounds(10, 11, 212, 43);
		panel_14.add(panel_26);
		
		JLabel lblNewLabel_2 = new JLabel("Use Setup>Calibration>Flow menu");
		lblNewLabel_2.setBounds(21, 20, 180, 14);
		panel_26.add(lblNewLabel_2);
		
		JPanel panel_28 = new JPanel();
		panel_28.setLayout(null);
		panel_28.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "6. C2H4: Use C2H4 standard", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_28.setBounds(401, 182, 309, 73);
		panel_14.add(panel_28);
		
		
		spinner_14 = new JSpinner();
		spinner_14.setModel(new SpinnerNumberModel(new Integer(10), null, null, new Integer(1)));
		spinner_14.setEnabled(false);
		spinner_14.setBounds(27, 21, 61, 31);
		panel_28.add(spinner_14);
		
		lblPpm_1 = new JLabel("ppm");
		lblPpm_1.setBounds(92, 29, 27, 14);
		panel_28.add(lblPpm_1);
		
		button_2 = new JButton("Set Span");
		button_2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						String sensor;
						// PPB selects c2h4_hires and PPM selects c2h4_lores. With PPM at 10 the
						// packet is "@set span_auto c2h4_lores $10$\n".
						if(rdbtnPpb.isSelected())
						{
							sensor = "c2h4_hires";
						}
						else 
							sensor = "c2h4_lores";
						selectingClient.sendPacket("@set span_auto " + sensor + " $"+spinner_14.getValue()+"$\n");
					}			
				}				
			}
		});
		button_2.setEnabled(false);
		button_2.setBounds(116, 39, 89, 23);
		panel_28.add(button_2);
		
		button_c2h4lo_down = new JButton("-");
		button_c2h4lo_down.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						String sensor;
						if(rdbtnPpb.isSelected())
						{
							sensor = "c2h4_hires";
						}
						else
							sensor = "c2h4_lores";
						// For C2H4, this - button sends "up" and the + button below sends "down".
						selectingClient.sendPacket("@set zero_man " + sensor + " up\n");
					}			
				}				
			}
		});
		button_c2h4lo_down.setEnabled(false);
		button_c2h4lo_down.setBounds(257, 39, 45, 23);
		panel_28.add(button_c2h4lo_down);
		
		button_c2h4lo_up = new JButton("+");
		button_c2h4lo_up.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						String sensor;
						if(rdbtnPpb.isSelected())
						{
							sensor = "c2h4_hires";
						}
						else
							sensor = "c2h4_lores";
						selectingClient.sendPacket("@set zero_man " + sensor + " down\n");
					}			
				}				
			}
		});
		button_c2h4lo_up.setEnabled(false);
		button_c2h4lo_up.setBounds(257, 11, 45, 23);
		panel_28.add(button_c2h4lo_up);
		
		JLabel label_9 = new JLabel("Zero");
		label_9.setBounds(232, 15, 27, 14);
		panel_28.add(label_9);
		
		rdbtnPpb = new JRadioButton("PPB");
		rdbtnPpb.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent arg0) {
				// Switching units discards the entered value: PPB shows 500 with step 10, and
				// going back to PPM shows 10 with step 1.
				if(rdbtnPpb.isSelected())
		        {
					lblPpm_1.setText("ppb");
					spinner_14.setModel(new SpinnerNumberModel(new Integer(500), null, null, new Integer(10)));
		        }
		        else
		        {
		        	lblPpm_1.setText("ppm");
		        	spinner_14.setModel(new SpinnerNumberModel(new Integer(10), null, null, new Integer(1)));
		        }
			}
		});
		rdbtnPpb.setBounds(116, 11, 45, 23);
		panel_28.add(rdbtnPpb);
		
		rdbtnPpm = new JRadioButton("PPM");
		// rdbtnPpm is selected before it joins group2, and rdbtnPpb is never selected here.
		// rdbtnPpb's listener therefore does not run at startup, and spinner_14 keeps its 10 ppm
		// model.
		rdbtnPpm.setSelected(true);
		rdbtnPpm.setBounds(157, 11, 45, 23);		
		
		ButtonGroup group2 = new ButtonGroup();//Groups the above buttons
	    group2.add(rdbtnPpm);
	    group2.add(rdbtnPpb);
		panel_28.add(rdbtnPpm);
		
		panel_27 = new JPanel();
		panel_27.setLayout(null);
		panel_27.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "2. Zero all sensors: Use N2 for 10 mins, C2H4 PPB off/ PPM on", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_27.setBounds(10, 65, 320, 52);
		panel_14.add(panel_27);
		
		btnNewButton_9 = new JButton("Zero All");
		btnNewButton_9.setEnabled(false);
		btnNewButton_9.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(selectingClient != null) {
					if(selectingClient.is_connected) {
						// Unlike the 950 tab's zero command, this one has no space before the
						// newline.
						selectingClient.sendPacket("@set zero_all_auto\n");
					}			
				}
			}
		});
		
		btnNewButton_9.setBounds(10, 18, 89, 23);
		panel_27.add(btnNewButton_9);

		JPanel panel_37 = new JPanel();
		tabbedPane_1.addTab("Automatic", null, panel_37, null);
		panel_37.setLayout(null);
		
		// In user mode the Automatic tab is removed right after it is added. Its widgets are still
		// built below and the static fields still point to them, so code reading these checkboxes
		// and spinners gets valid objects.
		if(isUserMode)
		{
			tabbedPane_1.remove(panel_37);
		}
		
		JPanel panel_39 = new JPanel();
		panel_39.setLayout(null);
		panel_39.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "F-950 Calibration", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel_39.setBounds(379, 7, 164, 174);
		panel_37.add(panel_39);
		
		cbcal950_c2h4 = new JCheckBox("C2H4");
		// These checkboxes and spinners are public static, so they can be read without a
		// Controller instance.
		cbcal950_c2h4.setSelected(true);
		cbcal950_c2h4.setBounds(10, 18, 67, 23);
		panel_39.add(cbcal950_c2h4);
		
		cbcal950_co2 = new JCheckBox("CO2");
		cbcal950_co2.setSelected(true);
		cbcal950_co2.setBounds(10, 55, 67, 23);
		panel_39.add(cbcal950_co2);

		cbcal950_o2 = new JCheckBox("O2");
		cbcal950_o2.setSelected(true);
		cbcal950_o2.setBounds(10, 94, 67, 23);
		panel_39.add(cbcal950_o2);
		
		cbcal950_rh = new JCheckBox("RH");
		cbcal950_rh.setSelected(true);
		cbcal950_rh.setBounds(10, 140, 67, 23);
		panel_39.add(cbcal950_rh);
		
		bt_950cal = new JButton("Start");
		bt_950cal.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ControllerClient client;
				
				// The button text serves as the run state: text containing "Start" begins a run,
				// and anything else stops it.
				if(bt_950cal.getText().contains("Start")) {
					String listdev=""; // list of F-950
					// search through clients					
					client = null;
					// The loop resets client to null after each non-matching entry, and break
					// keeps a match. So after the loop, client is the first connected "CALI"
					// client, or null if there is none.
					for(Iterator<ControllerClient> iterator = server0.client_list.iterator(); iterator.hasNext();){
						client = iterator.next(); 
						if( client.clientID != null && client.clientID.contains("CALI")) {
							if(client.is_connected) {								
								break; // found
							}
						}
						client = null;
					}				
					if (client == null)	{
						JOptionPane.showMessageDialog(null,"No Calibrator device!");
						return;
					}
					// Every client whose clientID contains "950" is added as a target, whether or
					// not it is connected; its deviceID is listed in the confirmation dialog.
					for(ControllerClient device: server0.client_list) {
						if(device.clientID != null && device.clientID.contains("950")) {
							client.calibration.calibrateeList.add(device);
							listdev += "\n- " + device.deviceID;
						}						
					}
					if(client.calibration.calibrateeList.size()==0){
						JOptionPane.showMessageDialog(null,"No F-950 device!");
						return;
					}					
					int dialogButton = JOptionPane.OK_CANCEL_OPTION;
					int dialogResult =JOptionPane.showConfirmDialog(null,"Selecting Calibrator:\n"+"- "+client.deviceID+"\n"+"Selecting 950 devices:"+listdev,"Confirm Devices",dialogButton);
					// On OK the calibrator becomes selectingCalibrator and its flags are set for a
					// 950 run. start() is called only while first_start is true; at other times
					// only the flags change.
					if (dialogResult == JOptionPane.OK_OPTION) {
						bt_950cal.setText("Stop");
						selectingCalibrator = client.calibration;
						selectingCalibrator.isAutoCalibrationOn = true;
						selectingCalibrator.isHalted = false; // to start calibration thread!
						selectingCalibrator.is_900 = false;
						if(selectingCalibrator.first_start) {
							selectingCalibrator.start();
						}
						// start_stop_server sees the "Stop" text on the network button and clears
						// broadcasting for the duration of the automatic run.
						if(server0.is_broadcasting) { //stop broadcasting server if auto mode is on!
							start_stop_server();
						}
					} 
					// Don't select calibration if user cancels
					else { 
						// Cancelling empties the target list filled above, so nothing is left over
						// for the next Start.
						client.calibration.calibrateeList.clear();
					}
				}
				else {
					// Stopping only clears and sets the flags on selectingCalibrator; the target
					// list is left as it is.
					bt_950cal.setText("Start");
					selectingCalibrator.isAutoCalibrationOn = false;
					selectingCalibrator.isHalted = true;
				}
			}
		});				
		bt_950cal.setBounds(83, 140, 67, 23);
		panel_39.add(bt_950cal);
		
		spcal950_c2h4 = new JSpinner();
		// The C2H4 and CO2 set points have a minimum of 1; the O2 set point has no bounds.
		spcal950_c2h4.setModel(new SpinnerNumberModel(new Integer(20), new Integer(1), null, new Integer(1)));
		spcal950_c2h4.setBounds(88, 14, 61, 31);
		panel_39.add(spcal950_c2h4);
		
		spcal950_co2 = new JSpinner();
		spcal950_co2.setModel(new SpinnerNumberModel(new Integer(20), new Integer(1), null, new Integer(1)));
		spcal950_co2.setBounds(88, 53, 61, 31);
		panel_39.add(spcal950_co2);
		
		spcal950_o2 = new JSpinner();
		spcal950_o2.setModel(new SpinnerNumberModel(new Integer(50), null, null, new Integer(1)));
		spcal950_o2.setBounds(88, 90, 61, 31);
		panel_39.add(spcal950_o2);
		
		
		panel_43 = new JPanel();
		panel_43.setBorder(new TitledBorder(null, "Progress", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_43.setBounds(379, 187, 478, 129);
		panel_37.add(panel_43);
		panel_43.setLayout(null);
		
		// Static, with its percentage text painted on the bar, so code outside the event handlers
		// can update it.
		progressBar = new JProgressBar();
		progressBar.setStringPainted(true);
		progressBar.setBounds(8, 20, 460, 22);
		panel_43.add(progressBar);
		
		progress_label = new JLabel("Status: Idle");
		progress_label.setFont(new Font("Tahoma", Font.ITALIC, 12));
		progress_label.setBounds(10, 45, 422, 14);		
		panel_43.add(progress_label);
		
		// The model must exist before the JList is built from it below.
		list_model_clients = new DefaultListModel<String>();
		
		panel_31 = new JPanel();
		panel_4.add(panel_31, BorderLayout.NORTH);
		panel_31.setLayout(new BorderLayout(0, 0));
		
		panel_32 = new JPanel();
		panel_31.add(panel_32, BorderLayout.WEST);
		
		JPanel panel_30 = new JPanel();
		panel_32.add(panel_30);
		
		GridBagLayout gbl_panel_30 = new GridBagLayout();
		// A single 139 by 175 cell holds the device list.
		gbl_panel_30.columnWidths = new int[]{139, 0};
		gbl_panel_30.rowHeights = new int[]{175, 0};
		gbl_panel_30.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panel_30.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panel_30.setLayout(gbl_panel_30);
		
		list = new JList<String>(list_model_clients);
		list.setVisibleRowCount(5);
		GridBagConstraints gbc_list = new GridBagConstraints();
		gbc_list.fill = GridBagConstraints.BOTH;
		gbc_list.gridx = 0;
		gbc_list.gridy = 0;
		panel_30.add(list, gbc_list);
		
		// Swing calls the last-added listener first, so this one, which reads selectingClient, is
		// added before the one that sets it.
		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// With a client already chosen, devType decides which sub-tab is enabled. "F950"
				// also asks the device for "@get param_csv". "CI900" and "CALI" enable the 900
				// tab. Any other type leaves both tabs as they were. With no client, both are
				// disabled.
				if(selectingClient != null) {
					if(selectingClient.devType.contains("F950")) {
						selectingClient.sendPacket("@get param_csv\n");
						Panel_calibration_950_Enable(true);
						Panel_calibration_900_Enable(false);
					}
					else if(selectingClient.devType.contains("CI900") || selectingClient.devType.contains("CALI")) {
						Panel_calibration_900_Enable(true);
						Panel_calibration_950_Enable(false);
					}
				}
				else {
					Panel_calibration_900_Enable(false);
					Panel_calibration_950_Enable(false);
				}
			}
		});
		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent arg0) {
				ControllerClient client;		
				
				// check if nothing is selected first
				if(list.isSelectionEmpty()) return;
				// search through clients
				for(Iterator<ControllerClient> iterator = server0.client_list.iterator(); iterator.hasNext();){
					client = iterator.next();			
					// clientID is deviceID + "-" + connection_mode + "-Thread" (see Set Series),
					// so it contains the deviceID shown in the list.
					if( client.clientID != null && client.clientID.contains(list.getSelectedValue())) { 
						//client found
						if(!client.is_connected) {
							// Choosing a disconnected device only logs a message, and the
							// previously selected client stays in selectingClient.
							printDebugMessage(client.clientID,"device not connected!");
							return;
						}
						else {
							selectingClient = client;		
							// change dataset to the latest client
							
							if(client.clientID.contains("F950") || (client.clientID.contains("CI900") && isUserMode)) {						  
								panel_17.removeAll();
								panel_17.add(client.charts);	
								panel_17.revalidate();
								panel_17.repaint();
							}
						}
						return;
					}
				}	
			}			
		});
				
		JPanel panel_29 = new JPanel();
		panel_31.add(panel_29, BorderLayout.CENTER);
		panel_29.setLayout(null);
		
		textArea = new JTextArea();
		textArea.setFont(new Font("Monospaced", Font.PLAIN, 11));
		textArea.setLineWrap(true);
		// Both scroll bars are always shown; line wrap is on, so long messages wrap inside the
		// 728-pixel width.
		JScrollPane scroll = new JScrollPane ( textArea, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
		scroll.setBounds(0, 0, 728, 185);
		panel_29.add(scroll);
	
		
		timer = new Timer();
		ControllerTimeInfoTask info_timer_task = new ControllerTimeInfoTask(this);
		// The first run is after 2000 ms and later runs are every 2000 ms, on the Timer's thread.
		// The task is given this instance.
		timer.schedule(info_timer_task, 2000, 2000);

		try {
			// This runs after textArea exists, so printDebugMessage can report a failure.
			// FileNotFoundException is a subclass of IOException and is caught first; all three
			// cases only log, and writer stays null.
			writer = new PrintWriter(new BufferedWriter(new FileWriter(SaveFile,true)));
		} catch (FileNotFoundException e) {
			printDebugMessage("ERROR",e.toString());
		} catch (UnsupportedEncodingException e) {
			printDebugMessage("ERROR",e.toString());
		} catch (IOException e) {
			printDebugMessage("ERROR",e.toString());
		}
		
		panel_verification_result = new JPanel();
		panel_verification_result.setLayout(new BorderLayout());
		panel_verification_result.setBorder(null);
		panel_verification_result.setBounds(8, 66, 460, 59);	
		
		//defining header
        String[] header = {"ID", "C2H4_PPB", "C2H4_PPM", "CO2_PCT", "CO2_PPM", "O2", "RH"};		
		// Seven columns, starting with zero rows; show_verification adds one row per call.
		dtm = new DefaultTableModel(null, header);
		// cells reading "Fail" are red, "Pass" green
		verification_table = new JTable (dtm) {
		    @Override
		    public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
		    	Component comp = super.prepareRenderer(renderer, row, col);
		        Object value = getModel().getValueAt(row, col);
		        if (value.equals("Fail")) {
		            comp.setBackground(Color.red);
		        } 
		        else if(value.equals("Pass")) {
		            comp.setBackground(Color.green);		        	
		        }
		        else {
		        	// Any value other than "Fail" or "Pass" gets white. Without this, a reused
		        	// renderer component would keep the red or green background of an earlier
		        	// cell.
		        	comp.setBackground(Color.white);
		        }
		        return comp;
		     }
		};
		// Add GUI components
		scrollPane_results = new JScrollPane(verification_table);
		// The result table sits inside the Progress panel, below the progress bar and status
		// label.
		panel_43.add(panel_verification_result);
		panel_verification_result.add(scrollPane_results, BorderLayout.CENTER);
		// Increase font size
		verification_table.setFont(new Font("Tahoma", Font.PLAIN, 12));
		
		panel_42 = new JPanel();
		panel_42.setBounds(10, 7, 153, 265);
		panel_37.add(panel_42);
		panel_42.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "F-900 Calibration", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_42.setLayout(null);
		
		// Its listener is attached at the end of initialize, after every checkbox it reads has
		// been created.
		btnStart = new JButton("Start");
		btnStart.setBounds(40, 235, 75, 23);
		panel_42.add(btnStart);
		
		checkBox_calc2h4ppb = new JCheckBox("C2H4 PPB");
		checkBox_calc2h4ppb.setSelected(true);
		checkBox_calc2h4ppb.setBounds(6, 23, 75, 23);
		panel_42.add(checkBox_calc2h4ppb);
		
		checkBox_calc2h4ppm = new JCheckBox("C2H4 PPM");
		checkBox_calc2h4ppm.setSelected(true);
		checkBox_calc2h4ppm.setBounds(6, 57, 75, 23);
		panel_42.add(checkBox_calc2h4ppm);
		
		spinner_calc2h4ppb = new JSpinner();
		spinner_calc2h4ppb.setBounds(82, 13, 61, 31);
		panel_42.add(spinner_calc2h4ppb);
		spinner_calc2h4ppb.setModel(new SpinnerNumberModel(new Integer(1500), null, null, new Integer(100)));
		
		spinner_calc2h4ppm = new JSpinner();
		spinner_calc2h4ppm.setBounds(82, 53, 61, 31);
		panel_42.add(spinner_calc2h4ppm);
		spinner_calc2h4ppm.setModel(new SpinnerNumberModel(new Integer(20), null, null, new Integer(1)));
		
		
		
		checkBox_calco2pct = new JCheckBox("CO2 PCT");
		// The red text marks CO2 PCT and O2, the group that the Start checks refuse to combine
		// with the other gases.
		checkBox_calco2pct.setForeground(Color.RED);
		checkBox_calco2pct.setBounds(6, 165, 75, 23);
		panel_42.add(checkBox_calco2pct);
		
		spinner_calco2pct = new JSpinner();
		spinner_calco2pct.setModel(new SpinnerNumberModel(new Integer(20), null, null, new Integer(1)));
		spinner_calco2pct.setBounds(82, 160, 61, 31);
		panel_42.add(spinner_calco2pct);
		
		checkBox_calo2 = new JCheckBox("O2");
		checkBox_calo2.setForeground(Color.RED);
		checkBox_calo2.setBounds(6, 200, 75, 23);
		panel_42.add(checkBox_calo2);
		
		spinner_calo2 = new JSpinner();
		// Float model with a step of 0.1, so the O2 set point takes tenths.
		spinner_calo2.setModel(new SpinnerNumberModel(new Float(50), null, null, new Float(0.1)));
		spinner_calo2.setBounds(82, 195, 61, 31);
		panel_42.add(spinner_calo2);
		
		checkBox_rh = new JCheckBox("RH");
		checkBox_rh.setBounds(6, 127, 46, 23);
		panel_42.add(checkBox_rh);
		
		checkBox_calco2ppm = new JCheckBox("CO2 PPM");
		checkBox_calco2ppm.setBounds(6, 95, 75, 23);
		panel_42.add(checkBox_calco2ppm);
		
		spinner_calco2ppm = new JSpinner();
		spinner_calco2ppm.setBounds(82, 92, 61, 31);
		panel_42.add(spinner_calco2ppm);
		spinner_calco2ppm.setModel(new SpinnerNumberModel(new Integer(2000), null, null, new Integer(100)));
		
		JPanel panel_38 = new JPanel();
		panel_38.setBounds(185, 7, 169, 292);
		panel_37.add(panel_38);
		panel_38.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "F-900 Verification", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		panel_38.setLayout(null);
		
		Vc2h4ppmcb = new JCheckBox("C2H4 PPM");
		Vc2h4ppmcb.setSelected(true);
		Vc2h4ppmcb.setBounds(10, 54, 75, 23);
		panel_38.add(Vc2h4ppmcb);
		
		Vco2ppmcb = new JCheckBox("CO2 PPM");
		Vco2ppmcb.setBounds(10, 95, 75, 23);
		panel_38.add(Vco2ppmcb);
		
		Vo2cb = new JCheckBox("O2");
		Vo2cb.setForeground(Color.RED);
		Vo2cb.setBounds(10, 218, 75, 23);
		panel_38.add(Vo2cb);
		
		VRH = new JCheckBox("RH");
		VRH.setBounds(10, 127, 46, 23);
		panel_38.add(VRH);
		
		Vc2h4ppbcb = new JCheckBox("C2H4 PPB");
		Vc2h4ppbcb.setSelected(true);
		Vc2h4ppbcb.setBounds(10, 20, 75, 23);
		panel_38.add(Vc2h4ppbcb);
		
		btnNewButton_12 = new JButton("Start");
		btnNewButton_12.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {				
				// Worked example: C2H4 PPB, C2H4 PPM, CO2 PPM and O2 all ticked gives sensor_count
				// 4, which is rejected. The default of PPB and PPM gives 2.
				int sensor_count = 0;
				if(Vc2h4ppbcb.isSelected()) sensor_count++;
				if(Vc2h4ppmcb.isSelected()) sensor_count++;
				if(Vco2pctcb.isSelected()) sensor_count++;				
				if(Vco2ppmcb.isSelected()) sensor_count++;
				if(Vo2cb.isSelected()) sensor_count++;
				// At most three input gases may be chosen for one verification run. RH is not
				// counted toward this limit.
				// These checks apply to Start only, so a running verification can always be stopped.
				if(sensor_count > 3 && btnNewButton_12.getText().contains("Start")) {
					JOptionPane.showMessageDialog(null, "Can not select more than 3 Input Gases!", "Error", 
										JOptionPane.WARNING_MESSAGE);	
					return;
				}
				// Any of C2H4 PPB, C2H4 PPM, CO2 PPM or RH together with CO2 PCT or O2 is
				// rejected. For example, C2H4 PPB with O2 fails, while CO2 PCT with O2 alone
				// passes.
				if(btnNewButton_12.getText().contains("Start") && (Vc2h4ppbcb.isSelected() || Vc2h4ppmcb.isSelected() || Vco2ppmcb.isSelected() || VRH.isSelected()) &&
				(Vco2pctcb.isSelected() || Vo2cb.isSelected())) {
					JOptionPane.showMessageDialog(null, "Invalid sensor combination!", "Error", 
										JOptionPane.WARNING_MESSAGE);	
					return;
				}
				if(btnNewButton_12.getText().contains("Start")) {					
					ControllerClient client;
					String listdev=""; // list of F-900
					// Only the first connected "CALI" client is used; the method returns after
					// handling it, so any later calibrators are ignored.
					for(Iterator<ControllerClient> iterator = server0.client_list.iterator(); iterator.hasNext();){
						client = iterator.next(); 
						if( client.clientID != null && client.clientID.contains("CALI") && client.is_connected) {
							for(ControllerClient device: server0.client_list) {
								// Targets are clients whose clientID contains "900", whether or
								// not they are connected.
								if(device.clientID != null && device.clientID.contains("900")) {
									client.calibration.calibrateeList.add(device);
									listdev += "\n- " + device.deviceID;
								}						
							}
							if(client.calibration.calibrateeList.size()==0){
								JOptionPane.showMessageDialog(null,"No CI-900 device!");
								return;
							}					
							int dialogButton = JOptionPane.OK_CANCEL_OPTION;
							int dialogResult =JOptionPane.showConfirmDialog(null,"Selecting Calibrator:\n"+"- "+client.deviceID+"\n"+"Selecting 900 devices:"+listdev,"Confirm Devices",dialogButton);
							if (dialogResult == JOptionPane.OK_OPTION) {
								btnNewButton_12.setText("Stop");
								selectingCalibrator = client.calibration;
								selectingCalibrator.isAutoVerificationOn = true;
								selectingCalibrator.isHalted = false; // to start calibration thread!
								selectingCalibrator.is_900 = true;
								if(selectingCalibrator.first_start) {
									selectingCalibrator.start();
								}
								if(server0.is_broadcasting) { //stop broadcasting server if auto mode is on!
									start_stop_server();
								}
							} 
							// Don't select calibration if user cancels
							else { 
								client.calibration.calibrateeList.clear();
							}
							return;
						}						
					}
					// Reached only when the loop found no connected "CALI" client.
					JOptionPane.showMessageDialog(null,"No Calibrator device!");
				}
				else {
					// Stop clears the verification flag and halts the shared selectingCalibrator.
					btnNewButton_12.setText("Start");
					selectingCalibrator.isAutoVerificationOn = false;
					selectingCalibrator.isHalted = true;					
				}
			}
		});
		btnNewButton_12.setBounds(54, 256, 75, 23);
		panel_38.add(btnNewButton_12);
		
		spinner_vc2h4ppb = new JSpinner();
		spinner_vc2h4ppb.setModel(new SpinnerNumberModel(new Integer(1000), null, null, new Integer(100)));
		spinner_vc2h4ppb.setBounds(98, 11, 61, 31);
		panel_38.add(spinner_vc2h4ppb);
		
		spinner_vc2h4ppm = new JSpinner();
		spinner_vc2h4ppm.setModel(new SpinnerNumberModel(new Integer(10), null, null, new Integer(1)));
		spinner_vc2h4ppm.setBounds(98, 52, 61, 31);
		panel_38.add(spinner_vc2h4ppm);
		
		spinner_vco2ppm = new JSpinner();
		spinner_vco2ppm.setModel(new SpinnerNumberModel(new Integer(1000), null, null, new Integer(1)));
		spinner_vco2ppm.setBounds(98, 92, 61, 31);
		panel_38.add(spinner_vco2ppm);
		
		spinner_vo2 = new JSpinner();
		// Verification O2 level starts at 20.9 with a step of 1.
		spinner_vo2.setModel(new SpinnerNumberModel(new Float(20.9), null, null, new Float(1)));
		spinner_vo2.setBounds(98, 212, 61, 31);
		panel_38.add(spinner_vo2);
		
		VResetZerocb = new JCheckBox("Reset Zero");
		VResetZerocb.setBounds(75, 127, 88, 23);
		panel_38.add(VResetZerocb);
		
		Vco2pctcb = new JCheckBox("CO2 PCT");
		Vco2pctcb.setForeground(Color.RED);
		Vco2pctcb.setBounds(10, 187, 75, 23);
		panel_38.add(Vco2pctcb);
		
		spinner_vco2pct = new JSpinner();
		spinner_vco2pct.setBounds(98, 180, 61, 31);
		panel_38.add(spinner_vco2pct);
		spinner_vco2pct.setModel(new SpinnerNumberModel(new Float(5), null, null, new Float(1)));
		
		JLabel lblGasDuration = new JLabel("Gas duration");
		lblGasDuration.setBounds(10, 295, 66, 14);
		panel_37.add(lblGasDuration);
		
		spinner_gas_duration = new JSpinner();
		spinner_gas_duration.setBounds(80, 283, 46, 31);
		panel_37.add(spinner_gas_duration);
		// Minutes of gas flow, starting at 7 with a minimum of 0; read through the public static
		// field.
		spinner_gas_duration.setModel(new SpinnerNumberModel(new Integer(7), new Integer(0), null, new Integer(1)));
		
		JLabel lblMinutes = new JLabel("Minutes");
		lblMinutes.setBounds(133, 295, 46, 14);
		panel_37.add(lblMinutes);
		
		panel_41 = new JPanel();
		panel_41.setLayout(null);
		panel_41.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "F-950 Verification", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		panel_41.setBounds(567, 7, 270, 174);
		panel_37.add(panel_41);
		
		cbver950_c2h4 = new JCheckBox("C2H4");
		cbver950_c2h4.setSelected(true);
		cbver950_c2h4.setBounds(10, 18, 67, 23);
		panel_41.add(cbver950_c2h4);
		
		cbver950_co2 = new JCheckBox("CO2");
		cbver950_co2.setSelected(true);
		cbver950_co2.setBounds(10, 55, 67, 23);
		panel_41.add(cbver950_co2);

		cbver950_o2 = new JCheckBox("O2");
		cbver950_o2.setSelected(true);
		cbver950_o2.setBounds(10, 94, 67, 23);
		panel_41.add(cbver950_o2);
		
		cbver950_rh = new JCheckBox("RH");
		cbver950_rh.setSelected(true);
		cbver950_rh.setBounds(10, 140, 67, 23);
		panel_41.add(cbver950_rh);
		
		bt_950ver = new JButton("Start");
		bt_950ver.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {				
				ControllerClient client;
				
				// Same flow as the 900 verification, but the targets are clients whose clientID
				// contains "950", and is_900 is set to false.
				if(bt_950ver.getText().contains("Start")) {
					String listdev=""; // list of F-950
					for(Iterator<ControllerClient> iterator = server0.client_list.iterator(); iterator.hasNext();){
						client = iterator.next(); 
						if( client.clientID != null && client.clientID.contains("CALI") && client.is_connected) {
							for(ControllerClient device: server0.client_list) {
								if(device.clientID != null && device.clientID.contains("950")) {
									client.calibration.calibrateeList.add(device);
									listdev += "\n- " + device.deviceID;
								}						
							}
							if(client.calibration.calibrateeList.size()==0){
								JOptionPane.showMessageDialog(null,"No F-950 device!");
								return;
							}					
							int dialogButton = JOptionPane.OK_CANCEL_OPTION;
							int dialogResult =JOptionPane.showConfirmDialog(null,"Selecting Calibrator:\n"+"- "+client.deviceID+"\n"+"Selecting 950 devices:"+listdev,"Confirm Devices",dialogButton);
							if (dialogResult == JOptionPane.OK_OPTION) {
								bt_950ver.setText("Stop");
								selectingCalibrator = client.calibration;
								selectingCalibrator.isAutoVerificationOn = true;
								selectingCalibrator.isHalted = false; // to start calibration thread!
								selectingCalibrator.is_900 = false;
								if(selectingCalibrator.first_start) {
									selectingCalibrator.start();
								}
								if(server0.is_broadcasting) { //stop broadcasting server if auto mode is on!
									start_stop_server();
								}
							} 
							// Don't select calibration if user cancels
							else { 
								client.calibration.calibrateeList.clear();
							}
							return;
						}						
					}
					JOptionPane.showMessageDialog(null,"No Calibrator device!");					
				}
				else {
					bt_950ver.setText("Start");
					selectingCalibrator.isAutoVerificationOn = false;
					selectingCalibrator.isHalted = true;
				}
			}
		});
		bt_950ver.setBounds(175, 140, 67, 23);
		panel_41.add(bt_950ver);
		
		spver950_c2h4 = new JSpinner();
		spver950_c2h4.setModel(new SpinnerNumberModel(new Integer(10), null, null, new Integer(1)));
		spver950_c2h4.setBounds(88, 14, 61, 31);
		panel_41.add(spver950_c2h4);
		
		spver950_co2 = new JSpinner();
		spver950_co2.setModel(new SpinnerNumberModel(new Integer(5), null, null, new Integer(1)));
		spver950_co2.setBounds(88, 53, 61, 31);
		panel_41.add(spver950_co2);
		
		spver950_o2 = new JSpinner();
		spver950_o2.setModel(new SpinnerNumberModel(new Float(20.9), null, null, new Float(1)));
		spver950_o2.setBounds(88, 90, 61, 31);
		panel_41.add(spver950_o2);
		
		cbver950_cont = new JCheckBox("Continuous");
		cbver950_cont.setSelected(true);
		cbver950_cont.setBounds(175, 18, 89, 23);
		panel_41.add(cbver950_cont);
		
		cbver950_fix = new JCheckBox("Fixed Volume");
		// Fixed Volume is disabled and cannot take focus from a click; Continuous is selected by
		// default.
		cbver950_fix.setEnabled(false);
		cbver950_fix.setRequestFocusEnabled(false);
		cbver950_fix.setBounds(175, 44, 89, 23);
		panel_41.add(cbver950_fix);
		
		cbver950_resetZero = new JCheckBox("Reset Zero");
		cbver950_resetZero.setBounds(75, 140, 88, 23);
		panel_41.add(cbver950_resetZero);
		
		ButtonGroup group3 = new ButtonGroup();
		
		btnStart.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// The gas count and combination checks run only in the Start branch, so a running
				// calibration can always be stopped.
				if(btnStart.getText().contains("Start")) {
					int sensor_count = 0;
					if(checkBox_calc2h4ppb.isSelected()) sensor_count++;
					if(checkBox_calc2h4ppm.isSelected()) sensor_count++;
					if(checkBox_calco2ppm.isSelected()) sensor_count++;
					if(checkBox_calco2pct.isSelected()) sensor_count++;
					if(checkBox_calo2.isSelected()) sensor_count++;
					if(sensor_count > 3) {
						JOptionPane.showMessageDialog(null, "Can not select more than 3 Input Gases!", "Error", 
											JOptionPane.WARNING_MESSAGE);	
						return;
					}
					if((checkBox_calc2h4ppb.isSelected() || checkBox_calc2h4ppm.isSelected() || checkBox_calco2ppm.isSelected() || checkBox_rh.isSelected()) &&
					(checkBox_calco2pct.isSelected() || checkBox_calo2.isSelected())) {
						JOptionPane.showMessageDialog(null, "Invalid sensor combination!", "Error", 
											JOptionPane.WARNING_MESSAGE);	
						return;
					}
					String listdev=""; // list of F-900
					// search through clients
					ControllerClient client = null;
					// Same search as the 950 calibration: client is null after the loop unless a
					// connected "CALI" client was found.
					for(Iterator<ControllerClient> iterator = server0.client_list.iterator(); iterator.hasNext();){
						client = iterator.next(); 
						if( client.clientID != null && client.clientID.contains("CALI")) {
							if(client.is_connected) {								
								break; // found
							}
						}
						client = null;
					}				
					if (client == null)	{
						JOptionPane.showMessageDialog(null,"No Calibrator device!");
						return;
					}
					for(ControllerClient device: server0.client_list) {
						// All clients whose clientID contains "900" become targets of a 900
						// calibration.
						if(device.clientID != null && device.clientID.contains("900")) {
							client.calibration.calibrateeList.add(device);
							listdev += "\n- " + device.deviceID;
						}						
					}
					if(client.calibration.calibrateeList.size()==0){
						JOptionPane.showMessageDialog(null,"No CI-900 device!");
						return;
					}					
					int dialogButton = JOptionPane.OK_CANCEL_OPTION;
					int dialogResult =JOptionPane.showConfirmDialog(null,"Selecting Calibrator:\n"+"- "+client.deviceID+"\n"+"Selecting 900 devices:"+listdev,"Confirm Devices",dialogButton);
					if (dialogResult == JOptionPane.OK_OPTION) {
						btnStart.setText("Stop");
						selectingCalibrator = client.calibration;
						selectingCalibrator.isAutoCalibrationOn = true;
						selectingCalibrator.isHalted = false; // to start calibration thread!
						selectingCalibrator.is_900 = true;
						if(selectingCalibrator.first_start) {
							selectingCalibrator.start();
						}
						if(server0.is_broadcasting) { //stop broadcasting server if auto mode is on!
							start_stop_server();
						}
					} 
					// Don't select calibration if user cancels
					else { 
						client.calibration.calibrateeList.clear();
					}
				}
				else {
					btnStart.setText("Start");
					selectingCalibrator.isAutoCalibrationOn = false;
					selectingCalibrator.isHalted = true;
				}
			}
		});
		
		// The result table stays hidden until show_verification adds the first row.
		panel_verification_result.setVisible(false);
	}
	/**
	 * Appends one row, which should match the seven header columns, and shows the result panel.
	 * dtm must exist, so initialize has to have run first.
	 */
	public static void show_verification(String[] row_data) {
		dtm.addRow(row_data);	
		panel_verification_result.setVisible(true);
	}
	public static void remove_verification(int row) {
		// An argument of -1 clears every row; any other value removes just that row.
		if(row == -1) {  // remove all
			// get row count
			int rowCount = dtm.getRowCount();
			// remove rows one by one from the end of the table
			for (int i = rowCount - 1; i >= 0; i--) {
				try
				{
					dtm.removeRow(i);
				}
				catch(ArrayIndexOutOfBoundsException e){}
			}
		}
		else {
			try
			{
				dtm.removeRow(row);
			}
			catch(ArrayIndexOutOfBoundsException e){}
		}
		// The panel is hidden after any removal, even if rows remain.
		panel_verification_result.setVisible(false);
	}
		
	/**
	 * Enables or disables the 900 tab's input spinners and action buttons together. Setpoint II
	 * and the In/Out, Both, PPM/PCT and PPB/PPM radios are left untouched.
	 */
	public void Panel_calibration_900_Enable(boolean value) {
		spinner_10.setEnabled(value);
		spinner_11.setEnabled(value);		
		btnSetpointI.setEnabled(value);
		button_2.setEnabled(value);
		button_3.setEnabled(value);
		btnNewButton_9.setEnabled(value);
		button_5.setEnabled(value);	
		spinner_12.setEnabled(value);
		spinner_13.setEnabled(value);
		button_co2lo_down.setEnabled(value);
		button_co2lo_up.setEnabled(value);
		button_o2_down.setEnabled(value);
		button_o2_up.setEnabled(value);
		button_c2h4lo_down.setEnabled(value);
		button_c2h4lo_up.setEnabled(value);
		button_rh_down.setEnabled(value);
		button_rh_up.setEnabled(value);
		spinner_14.setEnabled(value);
	}	
	
	/**
	 * Enables or disables the 950 tab's inputs together. Setpoint II there is not included; it
	 * follows the alternation between the Setpoint buttons.
	 */
	public void Panel_calibration_950_Enable(boolean value) {
		spinner_1.setEnabled(value);
		spinner_2.setEnabled(value);
		spinner_3.setEnabled(value);		
		spinner_4.setEnabled(value);
		spinner_7.setEnabled(value);
		spinner_8.setEnabled(value);
		btnSend.setEnabled(value);
		btnSetSpan.setEnabled(value);
		btnSetSpan1.setEnabled(value);
		btnSetSpan2.setEnabled(value);
		btnSetSpan3.setEnabled(value);
		btnSetZeroes.setEnabled(value);		
	} 
	
	/**
	 * The network button's text is the running state. This method reads and changes it, so it must
	 * run after initialize has created the button and text field.
	 */
	public static void start_stop_server() {
		if(btnNewButton_2.getText().contains("Start")) {					
			// The port is read again on each Start; non-numeric text makes Integer.parseInt throw
			// before any state changes.
			server0.port_number = Integer.parseInt(textField.getText());
			// The server thread is started once. Later Starts only set is_broadcasting again.
			if(!server0.is_thread_running) {
				server0.start();
			}
			server0.is_broadcasting = true;
			btnNewButton_2.setText("Stop");
		}
		else {
			// Stopping only clears the broadcasting flag; the server thread is not stopped here.
			server0.is_broadcasting = false;					
			btnNewButton_2.setText("Start");
		}
	}
	
	// Method: "connectUSBSerial()" - Connect to serial port
	public void connectUSBSerial() {    
		// The combo box is filled only when it gains focus, so this reads whichever port was
		// selected at the last refill.
		selectedCOMPort = comboBox.getSelectedItem().toString();
		
		ControllerClient client;
		for(Iterator<ControllerClient> iterator = server0.client_list.iterator(); iterator.hasNext();){
			client = iterator.next();			
			// Any client whose clientID contains the port name counts as already existing, and no
			// second client is created.
			if( client.clientID != null && client.clientID.contains(selectedCOMPort)) {
				textArea.append(client.clientID +" client already exists!\n");
				return;
			}
		}		
    	// starting a new one
        SerialPort a_port = new SerialPort(selectedCOMPort);
        try {
        	// open serial port
            a_port.openPort();		            
            textArea.setText(textArea.getText() +"\n" + selectedCOMPort+" Port Opened!\n");   
            // create new client
            ControllerClient client1 = new ControllerClientUSB(a_port, server0.client_list);
            server0.client_list.add(client1);
            client1.start();
        } catch(SerialPortException ex) {
            textArea.setText(textArea.getText() +"\n" + selectedCOMPort+" Port Open failed!");
        }
	}
	// HID routine: open newly attached HID devices and start a client for each
	public void scan_USBHID(int vendor, int product) {
		// Lists attached HID devices that match the given vendor and product IDs.
		List<HIDDeviceInfo> dev_list = USBHIDdev.getlistDevices(vendor, product);
		if(dev_list.size() > 0) {
			// skip devices that are already opened
			for(HIDDeviceInfo info_1 : HIDdev_list) {
				Iterator<HIDDeviceInfo> i = dev_list.iterator();
				while(i.hasNext()) {
					HIDDeviceInfo info_2 = i.next();
					if(info_2.getPath().equals(info_1.getPath())) {
						i.remove();
					}
				}
			}
			for(HIDDeviceInfo info_2 : dev_list) {
				USBHIDdev dev = new USBHIDdev(vendor, product, (byte) 0, info_2.getPath());
				// A device that fails to open is not recorded, so the next scan tries it again.
				if(dev.open()) {
					ControllerClient client = new ControllerClientUSB(dev, server0.client_list);
					server0.client_list.add(client);
					client.start();
					// The path is recorded only after a successful open and client start.
					HIDdev_list.add(info_2);
					try {
						// Waits 1 s after each newly opened device, on whichever thread called
						// this scan.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}	
	
	// print a tagged debug message
	public static void printDebugMessage(String tag, String debug_message) {
		// Appends "tag: message" and a newline. An empty tag gives lines such as ": No device
		// selected!".
		textArea.append(tag+": "+debug_message+"\n");
	}
	
	public void updateInfo() {
		// The HID rescan runs at most once per 3000 ms, however often updateInfo is called; the
		// timestamp is taken after both scans finish.
		if(System.currentTimeMillis() - HIDDEV_scan_timestamp > 3000) {
			// Scans for two vendor/product ID pairs.
			scan_USBHID(0x0483, 0x5720);
			scan_USBHID(0x0483, 0x9502);
			HIDDEV_scan_timestamp = System.currentTimeMillis();
		}
		// return if no device is selected in GUI		
		if(list.isSelectionEmpty()) return;
		ControllerClient client;		
		// search through clients
		for(Iterator<ControllerClient> iterator = server0.client_list.iterator(); iterator.hasNext();){
			client = iterator.next();			
			// This lookup matches deviceID, while the list listeners match clientID; both contain
			// the list text.
			if( client.deviceID != null && client.deviceID.contains(list.getSelectedValue())) { 
				//client found
				if(!client.is_connected) {
					printDebugMessage(client.clientID,"device not connected!");
					return;
				}				
				else {
					// print sensor values
					C2H4Value.setText(Float.toString(client.board.c2h4_sensor.measurement) + "ppm");
					CO2Value.setText(" CO2 " + Float.toString(client.board.co2_sensor.measurement) + "%(ppm)");
					O2Value.setText("  O2 " + Float.toString(client.board.o2_sensor.measurement) + "%");
					TemperatureValue.setText(" T " + Float.toString(client.board.temperature_sensor.measurement) + "C");					
					RHValue.setText("RH " + Float.toString(client.board.rh_sensor.measurement) + "%"); //RH
					FlowrateValue.setText("Flow " + Float.toString(client.board.flow_sensor.measurement) + "ml/min");
					
					ChamberInBtn.setText(client.board.ChamberIN);
					ChamberOutBtn.setText(client.board.ChamberOUT);
					LoopBtn.setText(client.board.Loop);	
					
					if(client.stabilization != null) {
						GainValue.setText("C2H4 Gain " + Float.toString(client.stabilization.C2H4gain));
						OffsetValue.setText("C2H4 Offset " + Float.toString(client.stabilization.C2H4offset));
						StateValue.setText("State: " + Integer.toString(client.stabilization.state));
						SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
						df.setTimeZone(TimeZone.getTimeZone("UTC"));
						// count is read as seconds and formatted in UTC as a time of day. For
						// example, a count of 3725 becomes 3725000 ms and shows "01:02:05".
						client.stabilization.duration = new Date(client.stabilization.count * 1000L);					
						stab_count.setText("Duration: " + df.format(client.stabilization.duration));
					}
					if(client.deviceID.contains("F950")) {
						// This copies the board's flow_unit into spinner_1. A changed value fires
						// spinner_1's listener, which sends it back to the device when it is above
						// 0.001.
						spinner_1.setValue(client.board.flow_sensor.flow_unit);
					}					
					// Only the first client whose deviceID matches is shown.
					break;
				}
			}
		}
	}	
}
