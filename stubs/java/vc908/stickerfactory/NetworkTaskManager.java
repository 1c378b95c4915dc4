// Stand-in for the sticker SDK's NetworkTaskManager: tasks that wait for the network to come back.
package vc908.stickerfactory;

import java.util.ArrayList;
import java.util.List;

public class NetworkTaskManager {
	private final List<Runnable> tasks = new ArrayList<>();

	public static NetworkTaskManager getInstance() {
		return StickersManager.get().tasks;
	}

	synchronized void add(Runnable task) {
		tasks.add(task);
	}

	public void onNetworkAvailable() {
		List<Runnable> pending;
		synchronized (this) {
			pending = new ArrayList<>(tasks);
			tasks.clear();
		}
		for (Runnable task : pending) {
			task.run();
		}
	}
}
