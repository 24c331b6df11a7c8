package app.tasks;

import com.google.android.gms.tasks.Task;

/**
 * One deferred step a {@code Task} carries: dispatched once the task completes
 * (via {@link StepQueue#drain}), and told to release its underlying listener
 * when the owning activity stops (via {@link TaskStopCallback}).
 */
public interface TaskStep {
	void dispatch(Task task);
	/**
	 * May throw UnsupportedOperationException for steps that cannot be released.
	 */
	void cancel();
}
