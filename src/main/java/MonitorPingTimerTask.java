import java.util.TimerTask;

/**
 * Counts the client's connection_alive down once per run; at zero the client is stopped.
 */
public class MonitorPingTimerTask extends TimerTask {
	private MonitorClient client;

	public MonitorPingTimerTask(MonitorClient client) {
		this.client = client;
	}

	@Override
	public void run() {
		client.connection_alive--;
		// <= also stops a client whose count was already at or below zero. cancel keeps the task
		// from stopping it again.
		if (client.connection_alive <= 0) {
			client.stopThread();
			cancel();
		}
	}
}
