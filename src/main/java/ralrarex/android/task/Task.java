package ralrarex.android.task;

import java.io.IOException;

import ralrarex.android.scene.GameObject;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.ScreenManager;

public abstract class Task implements GameObject {

	protected String title = "";
	protected String message = "";

	protected int priority;
	protected TaskScheduler owner;
	protected int state;
	protected int stepCount;

	public final int getPriority() {
		return priority;
	}

	public abstract boolean getWidth();
	public abstract void draw(Graphics g);

	public abstract boolean markUsed() throws IOException;
	public abstract boolean getIncome() throws IOException, InterruptedException;

	public final boolean cancel() {
		if (owner != null)
			owner.cancelTask(this);
		return true;
	}

	public final boolean chainTo(Task next) {
		if (owner != null)
			owner.addAfter(this, next);
		return true;
	}

	public final void showDialog(String title, String message) {
		boolean active = this.owner == null ? false : TaskScheduler
				.isActive(this);
		if (active) {
			this.title = title;
			this.message = message;
			ScreenManager.getInstance().setSoftKeyLabels(title, message);
		}
	}

	public Task(int priority) {
		this.priority = priority;
	}
}
