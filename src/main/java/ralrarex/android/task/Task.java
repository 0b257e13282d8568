/*
 * Base for the screens TaskScheduler stacks: a subclass supplies open, update, draw and close,
 * while the scheduler drives them through state and sets owner when the task is queued. cancel,
 * chainTo and setSoftKeyLabels forward to the owner and do nothing before it is set, and the
 * labels stored here are reapplied by the scheduler when the task comes back on top.
 */
package ralrarex.android.task;

import java.io.IOException;

import ralrarex.android.scene.GameObject;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.ScreenManager;

public abstract class Task implements GameObject {

	protected String leftLabel = "";
	protected String rightLabel = "";

	protected int formType;
	protected TaskScheduler owner;
	/**
	 * Lifecycle stage the scheduler reads and writes; 4 marks the task for closing, after which
	 * setSoftKeyLabels ignores calls.
	 */
	protected int state;
	protected int stepCount;

	public final int getFormType() {
		return formType;
	}

	public abstract boolean close();
	public abstract void draw(Graphics g);

	public abstract boolean open() throws IOException;
	public abstract boolean update() throws IOException, InterruptedException;

	public final boolean cancel() {
		if (owner != null)
			owner.cancelTask(this);
		return true;
	}

	public final boolean chainTo(Task next) {
		if (owner != null)
			owner.insertAfter(this, next);
		return true;
	}

	public final void setSoftKeyLabels(String left, String right) {
		if (this.owner != null && TaskScheduler.isActive(this)) {
			this.leftLabel = left;
			this.rightLabel = right;
			ScreenManager.getInstance().setSoftKeyLabels(left, right);
		}
	}

	public Task(int formType) {
		this.formType = formType;
	}
}
