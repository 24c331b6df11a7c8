package app.tasks;

import com.google.android.gms.tasks.Task;

import java.util.ArrayDeque;

import playtasks.TaskCompletion;
import playtasks.TaskResult;

/**
 * Queues steps to run once a task reaches a terminal state and drains them in
 * order. {@link #enqueue(TaskStep)} and {@link #drain(Task)} handle
 * {@link TaskStep}s; {@link #enqueueListener(TaskCompletion)} and
 * {@link #dispatchResult(TaskResult)} handle {@link TaskCompletion}s.
 *
 * Enqueueing and draining share a single mutex ({@link #lock}), and only one
 * drain runs at a time.
 */
public final class StepQueue {
	public final Object lock;
	public ArrayDeque queue;
	/**
	 * True while one thread drains. A second drain call returns at once, and the running loop
	 * picks up any steps added meanwhile.
	 */
	public boolean dispatching;
	
	public StepQueue(int variant) {
		switch (variant) {
			case 1:
				this.lock = new Object();
				break;
			default:
				this.lock = new Object();
		}
	}
	
	public void enqueue(TaskStep step) {
		Object lock = this.lock;
		synchronized (lock) {
			// Created lazily, so a drain before any enqueue returns immediately.
			if (this.queue == null) {
				this.queue = new ArrayDeque();
			}
			
			this.queue.add(step);
		}
	}

	/**
	 * Shares queue with enqueue. A queue must hold only one element type, because each drain casts
	 * every element it polls.
	 */
	public void enqueueListener(TaskCompletion completion) {
		Object obj = lock;
		synchronized (obj) {
			if (queue == null) {
				queue = new ArrayDeque();
			}
			
			queue.add(completion);
		}
	}
	
	public void drain(Task task) {
		Object lock = this.lock;
		synchronized (lock) {
			if (this.queue == null) {
				return;
			}
			if (this.dispatching) {
				return;
			}
			
			this.dispatching = true;
		}
		
		// The lock is dropped around dispatch, so a step may enqueue without blocking. Steps it
		// adds are run by this same loop with the same task.
		while(true) {
			TaskStep step;
			synchronized (this.lock) {
				step = (TaskStep) this.queue.poll();
				if (step == null) {
					this.dispatching = false;
					return;
				}
			}
			
			// If a step throws, dispatching stays true and later drain calls return without
			// running anything.
			step.dispatch(task);
		}
	}

	public void dispatchResult(TaskResult result) {
		Object obj = lock;
		synchronized (obj) {
			if (queue == null) {
				return;
			}
			if (dispatching) {
				return;
			}
			dispatching = true;
		}

		while(true) {
			TaskCompletion completion;
			synchronized (this.lock) {
				completion = (TaskCompletion) queue.poll();
				if (completion == null) {
					dispatching = false;
					return;
				}
			}

			// Same rules as drain, applied to TaskCompletion elements.
			completion.dispatch(result);
		}
	}
}
