import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;

/**
 * The one Controller window of the test JVM, built as Controller.main builds it: its state is
 * static, so every test class shares it.
 */
public class TestWindow {
	static Controller window;
	static Frame frame;

	/**
	 * synchronized so that concurrent first calls build only one window.
	 */
	static synchronized Controller get() throws Exception {
		if (window == null) {
			// the default Output file goes to user.home, a folder under target/ in the tests
			new File(System.getProperty("user.home")).mkdirs();
			EventQueue.invokeAndWait(() -> {
				window = new Controller();
				// The frame is found by its title. If none matches, frame stays null and
				// setVisible throws.
				for (Frame f : Frame.getFrames()) {
					if (f.getTitle().contains("Controller")) {
						frame = f;
					}
				}
				frame.setVisible(true);
			});
		}
		return window;
	}

	/** Starts the WiFi server, as the Connection tab's Start does, once. */
	static void startServer() throws Exception {
		get();
		// Start on the button means the server is not running. Checking it keeps a second call
		// from toggling the server off.
		if (Controller.btnNewButton_2.getText().contains("Start")) {
			EventQueue.invokeAndWait(() -> Controller.start_stop_server());
		}
		// The result is ignored, and callers fail later on their own waits if the socket never
		// opens.
		waitFor(5000, () -> Controller.server0.server_socket != null);
	}

	/** A device stand-in connected to the server, serving on its own thread. */
	static DeviceStandIn connect(String id, String... readings) throws Exception {
		startServer();
		DeviceStandIn device = new DeviceStandIn(id, readings);
		Thread thread = new Thread(() -> {
			try {
				device.tcp("127.0.0.1", Controller.server0.port_number);
			} catch (java.io.IOException e) {
				// the test closed it
			}
		});
		thread.setDaemon(true);
		thread.start();
		if (!waitFor(15000, () -> Controller.list_model_clients.contains(id))) {
			throw new AssertionError(id + " was not listed");
		}
		// a CI900 or F950 is listed before its chart is made, and selecting it puts that chart in
		waitFor(15000, () -> !id.matches("(CI900|F950).*") || client(id) != null && client(id).charts != null);
		return device;
	}

	/** The devices say doneTCP; waits until they have left the list. */
	static void leave(DeviceStandIn... devices) throws Exception {
		for (DeviceStandIn device : devices) {
			// doneTCP is sent before the socket closes, so the program sees the word rather than
			// an end of stream.
			device.send("doneTCP");
			waitFor(5000, () -> !Controller.list_model_clients.contains(device.id));
			device.socket.close();
		}
	}

	/** The client that serves the device with this ID. */
	static ControllerClient client(String id) {
		for (ControllerClient client : Controller.server0.client_list) {
			if (id.equals(client.deviceID)) {
				return client;
			}
		}
		// null while no client has reported this ID yet.
		return null;
	}

	/** Selects the device in the list, in one selection event as the arrow keys do. */
	static void select(String id) throws Exception {
		EventQueue.invokeAndWait(() -> Controller.list.setSelectedValue(id, true));
	}

	/** Clicks each button on the Swing thread. */
	static void click(javax.swing.AbstractButton... buttons) throws Exception {
		for (javax.swing.AbstractButton button : buttons) {
			// doClick(0) presses without a hold delay. invokeAndWait means the action has run
			// before the next button.
			EventQueue.invokeAndWait(() -> button.doClick(0));
		}
	}

	/** The button with this text under the container. */
	static javax.swing.JButton button(Container container, String text) {
		return find(container, javax.swing.JButton.class, b -> text.equals(b.getText()));
	}

	/**
	 * Waits for a JOptionPane dialog, answers it with OK and returns its message; null if none
	 * came within timeout_ms.
	 */
	static String answerDialog(long timeout_ms) throws Exception {
		// A one-element array lets the lambda hand the pane out.
		javax.swing.JOptionPane[] pane = new javax.swing.JOptionPane[1];
		waitFor(timeout_ms, () -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof javax.swing.JDialog && w.isShowing()) {
					pane[0] = find((Container) w, javax.swing.JOptionPane.class);
					if (pane[0] != null) {
						return true;
					}
				}
			}
			return false;
		});
		if (pane[0] == null) {
			return null;
		}
		String message = String.valueOf(pane[0].getMessage());
		// Setting the value closes the dialog as if OK were pressed.
		EventQueue.invokeAndWait(() -> pane[0].setValue(Integer.valueOf(javax.swing.JOptionPane.OK_OPTION)));
		waitFor(5000, () -> !pane[0].isShowing());
		return message;
	}

	/** Waits until the device has received the line; false if it never did. */
	static boolean received(DeviceStandIn device, String line) throws InterruptedException {
		return waitFor(5000, () -> device.received.contains(line));
	}

	/** The first component of the given type under the container, or null. */
	static <T> T find(Container container, Class<T> type) {
		return find(container, type, c -> true);
	}

	/** The first component of the given type under the container that matches, or null. */
	static <T> T find(Container container, Class<T> type, java.util.function.Predicate<T> matches) {
		for (Component c : container.getComponents()) {
			// matches is only tested on components of the type. The search is depth-first, with a
			// component tried before its children.
			if (type.isInstance(c) && matches.test(type.cast(c))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, matches);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits up to timeout_ms for the condition; false if it never held. */
	static boolean waitFor(long timeout_ms, java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout_ms;
		while (System.currentTimeMillis() < end) {
			if (condition.getAsBoolean()) {
				return true;
			}
			// Polls every 50 ms.
			Thread.sleep(50);
		}
		// One last check after the deadline, so a timeout of 0 still checks once.
		return condition.getAsBoolean();
	}
}
