/*
 * Runs one of several unrelated jobs, chosen by an opcode fixed at construction, on whatever
 * thread or executor runs it. The payload and context fields have no fixed type: each opcode casts
 * them to what its case needs. The cases cover an asset-pack extraction loop, pack store updates,
 * billing timeouts, cancelling a slow future, a repeating swipe-settle step, callback relays,
 * task-listener delivery and, by default, draining a bounded dispatcher's queue.
 */
package app.oblanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.internal.play_billing.zzai;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.material.behavior.SwipeDismissBehavior;

import billing.BillingConnection;
import billing.BillingEvents;
import billing.BillingOutcome;
import billing.BillingOutcomes;
import billing.Logger;
import callbacks.IndexedCall;
import context.EmptyContext;
import coroutines.BaseDispatcher;
import coroutines.ExceptionHandlers;
import customtabs.CallbackRelay;
import inject.LazyProvider;
import purchase.PurchaseEvents;
import purchase.QueryCallback;
import purchase.ResultCallback;
import scheduling.BoundedDispatcher;
import tasks.CompleteListener;
import tasks.FailureListener;
import tasks.ListenerEntry;
import tasks.SuccessListener;
import tasks.TaskResult;
import view.ViewHelper;
import widget.DragHelper;

import java.util.WeakHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DispatchRunnable implements Runnable {
    public final int opcode;
    public final Object context;
    /**
     * Payload is not final because the default case swaps in each next queued task before running
     * it.
     */
    public Object payload;

    public DispatchRunnable(int opcode, Object payload, Object context) {
        this.opcode = opcode;
        this.payload = payload;
        this.context = context;
    }

    /**
     * The listener is read and called while holding the entry's lock, so it cannot be changed in
     * the middle of a delivery; a null listener means the event is dropped.
     */
    private final void reportFailure() {
        Object object = ((ListenerEntry)this.context).lock;
        synchronized (object) {
            FailureListener failureListener = (FailureListener)((ListenerEntry)this.context).listener;
            if (failureListener != null) {
                failureListener.onFailure(((TaskResult)this.payload).getException());
                return;
            }
            return;
        }
    }

    private final void reportSuccess() {
        Object object = ((ListenerEntry)this.context).lock;
        synchronized (object) {
            SuccessListener successListener = (SuccessListener)((ListenerEntry)this.context).listener;
            if (successListener != null) {
                successListener.onSuccess(((TaskResult)this.payload).getResult());
                return;
            }
            return;
        }
    }

    @Override
    public final void run() {
        // Counts queued tasks run in a row by the default case; the other cases do not use it.
        int iterations = 0;
        switch (this.opcode) {
            case 0:
                {
                    PackStateUpdates updates = (PackStateUpdates) this.payload;
                    SessionRegistry sessions = updates.sessions;
                    // The extractor loop runs only if the session registry's locked call with the
                    // bundle returns true.
                    if ((Boolean) sessions.runLocked(new IndexedCall(22, sessions, (Bundle) this.context))) {
                        ExtractorLoop loop = updates.extractorLoop;
                        LazyProvider serviceProvider = loop.serviceProvider;
                        Object[] noArgs = new Object[0];
                        Logger log = ExtractorLoop.LOG;
                        log.info("Run extractor loop", noArgs);
                        AtomicBoolean looping = loop.looping;
                        // The flag lets only one thread run the loop at a time; a second caller
                        // logs a warning and returns at once.
                        if (looping.compareAndSet(false, true)) {
                            while (true) {
                                ExtractionTask task;
                                try {
                                    task = loop.taskSource.next();
                                } catch (ExtractionException e) {
                                    log.error("Error while getting next extraction task: %s", e.getMessage());
                                    int sessionId = e.sessionId;
                                    if (sessionId >= 0) {
                                        ((ExtractionReporter) serviceProvider.get()).reportFailure(sessionId);
                                        loop.onTaskFailed(sessionId, e);
                                    }
                                    task = null;
                                }
                                // A null task means the source is empty, which ends the loop
                                // normally.
                                if (task == null) {
                                    break;
                                }
                                try {
                                    // Each task goes to the handler for its concrete type, then
                                    // the loop asks for the next task.
                                    if (task instanceof DownloadTask) {
                                        loop.downloadHandler.process((DownloadTask) task);
                                        continue;
                                    }
                                    if (task instanceof FileExtractionTask) {
                                        loop.fileExtractor.process((FileExtractionTask) task);
                                        continue;
                                    }
                                    if (task instanceof VerificationTask) {
                                        loop.verificationHandler.process((VerificationTask) task);
                                        continue;
                                    }
                                    if (task instanceof CompletionTask) {
                                        loop.completionHandler.process((CompletionTask) task);
                                        continue;
                                    }
                                    if (task instanceof MoveTask) {
                                        loop.moveHandler.process((MoveTask) task);
                                        continue;
                                    }
                                    if (task instanceof PatchTask) {
                                        loop.patchHandler.process((PatchTask) task);
                                        continue;
                                    }
                                    // A task of an unknown type is logged and skipped, and the
                                    // loop goes on.
                                    log.error("Unknown task type: %s", task.getClass().getName());
                                } catch (Exception e) {
                                    log.error("Error during extraction task: %s", e.getMessage());
                                    ((ExtractionReporter) serviceProvider.get()).reportFailure(task.sessionId);
                                    loop.onTaskFailed(task.sessionId, e);
                                }
                            }
                            // Clearing the flag after the loop lets a later call start it again.
                            looping.set(false);
                            return;
                        }
                        log.warn("runLoop already looping; return");
                    }
                    return;
                }
            case 1:
                ((IntentRelay) this.payload).handler.handleIntent((Intent) this.context);
                return;
            case 2:
                {
                    // Cases 2 and 3 do the same thing: they pass the task's slice, length and pack
                    // name to their handler's store.
                    CompletionHandler handler = (CompletionHandler) this.payload;
                    CompletionTask task = (CompletionTask) this.context;
                    String packName = task.packName;
                    long length = task.length;
                    handler.store.update(task.slice, length, packName);
                    return;
                }
            case 3:
                {
                    PatchHandler handler = (PatchHandler) this.payload;
                    PatchTask task = (PatchTask) this.context;
                    String packName = task.packName;
                    long length = task.length;
                    handler.store.update(task.slice, length, packName);
                    return;
                }
            case 4:
                {
                    // Cases 4 to 6 each log a failure event with the timeout outcome on the
                    // connection and then give that outcome to the waiting callback; they differ
                    // only in the event's second argument and in the callback type.
                    BillingConnection connection = (BillingConnection) this.payload;
                    BillingOutcome timeout = BillingOutcomes.TIMEOUT;
                    connection.logEvent(BillingEvents.failure(24, 8, timeout));
                    PurchaseEvents.deliver(((QueryCallback) this.context).listener, timeout, null);
                    return;
                }
            case 5:
                {
                    BillingConnection connection = (BillingConnection) this.payload;
                    BillingOutcome timeout = BillingOutcomes.TIMEOUT;
                    connection.logEvent(BillingEvents.failure(24, 9, timeout));
                    // The timeout result goes out together with the list from zzai.zzk().
                    zzai items = zzai.zzk();
                    ((QueryCallback) this.context).onQueryResult(timeout, items);
                    return;
                }
            case 6:
                {
                    BillingConnection connection = (BillingConnection) this.payload;
                    BillingOutcome timeout = BillingOutcomes.TIMEOUT;
                    connection.logEvent(BillingEvents.failure(24, 3, timeout));
                    ((ResultCallback) this.context).onResult(timeout);
                    return;
                }
            case 7:
                {
                    // Nothing happens to a future that has already finished or been cancelled;
                    // otherwise it is cancelled with interruption and the optional timeout
                    // runnable is run.
                    Future future = (Future) this.payload;
                    if (!future.isDone() && !future.isCancelled()) {
                        future.cancel(true);
                        zzb.zzk("BillingClient", "Async task is taking too long, cancel it!");
                        Runnable onTimeout = (Runnable) this.context;
                        if (onTimeout != null) {
                            onTimeout.run();
                        }
                    }
                    return;
                }
            case 8:
                {
                    // The runnable reposts itself on each animation frame for as long as the drag
                    // helper reports that it is still settling; it stops once settle returns false
                    // or there is no helper.
                    DragHelper dragHelper = ((SwipeDismissBehavior) this.context).viewDragHelper;
                    if (dragHelper != null && dragHelper.settle()) {
                        WeakHashMap viewMap = ViewHelper.viewMap;
                        // Keep settling on the next animation frame
                        ((View) this.payload).postOnAnimation(this);
                    }
                    return;
                }
            case 9:
                ((CallbackRelay) this.payload).callback.onMessageChannelReady((Bundle) this.context);
                return;
            case 10:
                // Unlike cases 11 and 12, the complete listener gets the whole task result, and it
                // is called under the entry's lock.
                synchronized (((ListenerEntry) this.context).lock) {
                    CompleteListener completeListener = (CompleteListener) ((ListenerEntry) this.context).listener;
                    if (completeListener != null) {
                        completeListener.onComplete((TaskResult) this.payload);
                    }
                }
                return;
            case 11:
                reportFailure();
                return;
            case 12:
                reportSuccess();
                return;
            default:
                {
                    // The default case drains the bounded dispatcher's queue on this one runnable
                    // until a poll returns null.
                    BoundedDispatcher bounded;
                    BaseDispatcher dispatcher;
                    while (true) {
                        try {
                            ((Runnable) this.payload).run();
                        } catch (Throwable e) {
                            // Errors from a task go to the shared exception handlers, so one
                            // failing task does not stop the drain.
                            ExceptionHandlers.handle(EmptyContext.INSTANCE, e);
                        }
                        bounded = (BoundedDispatcher) this.context;
                        Runnable next = bounded.pollTask();
                        if (next == null) {
                            return;
                        }
                        // The polled task is stored before the yield check, so after a re-dispatch
                        // it is the first task run.
                        this.payload = next;
                        // After 16 tasks in a row, hand back to the dispatcher when it asks for it
                        if (++iterations < 16) {
                            continue;
                        }
                        // The counter is never reset. For example, the check first runs after the
                        // sixteenth poll and then after every later task until the dispatcher says
                        // a dispatch is needed.
                        dispatcher = bounded.dispatcher;
                        if (dispatcher.isDispatchNeeded()) {
                            break;
                        }
                    }
                    // Handing this same runnable back to the dispatcher yields the thread while
                    // keeping the queued work.
                    dispatcher.dispatch(bounded, this);
                    return;
                }
        }
    }

    /**
     * Takes the same values as the first constructor in a different order; the boolean is not
     * stored.
     */
    public DispatchRunnable(Object context, Object payload, int opcode, boolean marker) {
        this.opcode = opcode;
        this.context = context;
        this.payload = payload;
    }

    /**
     * Builds the swipe-settle job for case 8, with the behavior as context and the view as
     * payload.
     */
    public DispatchRunnable(SwipeDismissBehavior behavior, View view, boolean marker) {
        this.opcode = 8;
        this.context = behavior;
        this.payload = view;
    }
}
