/*
 * Work constraint controller for the battery-not-low requirement. It applies to work specs that
 * require it, and isConstrained reports the constraint as unmet whenever the tracked Boolean is
 * false.
 */
package work.constraints;

import android.content.Context;

import androidx.work.impl.constraints.trackers.Trackers;

import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public class BatteryNotLowController extends ConstraintController {
    public BatteryNotLowController(Context context, TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getBatteryNotLowTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiresBatteryNotLow();
    }

    @Override
    public boolean isConstrained(Object value) {
        return evaluateBatteryNotLow((Boolean) value);
    }

    boolean evaluateBatteryNotLow(Boolean value) {
        // A null value would throw when unboxed.
        return !value;
    }
}
