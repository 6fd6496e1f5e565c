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

	static synchronized Controller get() throws Exception {
		if (window == null) {
			// the default Output file goes to user.home, a folder under target/ in the tests
			new File(System.getProperty("user.home")).mkdirs();
			EventQueue.invokeAndWait(() -> {
				window = new Controller();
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

	/** The first component of the given type under the container, or null. */
	static <T> T find(Container container, Class<T> type) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type);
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
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}
}
