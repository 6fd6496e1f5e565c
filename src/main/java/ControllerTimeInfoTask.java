import java.util.TimerTask;

/**
 * Refreshes the Controller window's readings, on the java.util.Timer thread.
 */
public class ControllerTimeInfoTask extends TimerTask {
	private Controller controller;

	public ControllerTimeInfoTask(Controller controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		// An uncaught exception here ends the java.util.Timer thread and every task scheduled on
		// it.
		controller.updateInfo();
	}
}
