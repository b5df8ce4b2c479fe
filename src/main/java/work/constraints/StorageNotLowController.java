/*
 * Work constraint controller for the storage-not-low requirement. It applies to work specs that
 * require it, and isConstrained reports the constraint as unmet whenever the tracked Boolean is
 * false.
 */
package work.constraints;

import android.content.Context;

import androidx.work.impl.constraints.trackers.Trackers;

import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public class StorageNotLowController extends ConstraintController {
    public StorageNotLowController(Context context, TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getStorageNotLowTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiresStorageNotLow();
    }

    @Override
    public boolean isConstrained(Object value) {
        return evaluateStorageNotLow((Boolean) value);
    }

    boolean evaluateStorageNotLow(Boolean value) {
        // A null value would throw when unboxed.
        return !value;
    }
}
