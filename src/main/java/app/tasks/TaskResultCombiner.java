package app.tasks;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Continuation over a collection. With {@code kind == 0} it collects the result
 * of every task in the collection into a list; otherwise it copies the
 * collection into a list and returns it wrapped in a completed task.
 */
public final class TaskResultCombiner implements Continuation {

    public final int kind;
    /** The tasks (kind 0) or items (other kinds) to combine. */
    public final Collection tasks;

    public TaskResultCombiner(int kind, Collection tasks) {
        this.kind = kind;
        this.tasks = tasks;
    }

    @Override
    public final Object then(Task task) {
        switch (kind) {
            case 0:
                // The task argument is ignored. getResult throws if a task is not complete or did
                // not succeed, so every task must already have succeeded.
                ArrayList arrayList = new ArrayList();
                Iterator it = ((Collection<Task>) tasks).iterator();
                while (it.hasNext()) {
                    arrayList.add(((Task) it.next()).getResult());
                }
                return arrayList;
            default:
                // Copied, so later changes to tasks do not alter the returned list. An empty
                // collection gives an empty list.
                ArrayList arrayList2 = new ArrayList();
                arrayList2.addAll(tasks);
                return Tasks.forResult(arrayList2);
        }
    }
}
