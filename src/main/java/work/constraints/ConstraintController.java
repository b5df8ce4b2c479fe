package work.constraints;

import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;

/**
 * Base of the constraint controllers. WorkManager's own base follows the tracker and tells which
 * work specs are held back; it asks the two questions below under its own names.
 */
public abstract class ConstraintController extends androidx.work.impl.constraints.controllers.ConstraintController {
    ConstraintController(ConstraintTracker tracker) {
        super(tracker);
    }

    /**
     * Whether the spec asks for this constraint.
     */
    abstract boolean isMet(WorkSpec workSpec);

    /**
     * Whether the tracked value is against the constraint, so that work asking for it must wait.
     */
    abstract boolean isMetValue(Object value);

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return isMet(workSpec);
    }

    @Override
    public boolean isConstrained(Object value) {
        return isMetValue(value);
    }
}
