/*
 * Work constraint controller for unmetered network requirements, fed by the network state tracker.
 * isConstrained returns true unless the network is both connected and not metered.
 */
package work.constraints;

import androidx.work.NetworkType;

import android.content.Context;
import android.os.Build;

import androidx.work.impl.constraints.trackers.Trackers;

import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.constraints.NetworkState;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public class NetworkUnmeteredController extends ConstraintController {
    public NetworkUnmeteredController(Context context, TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        // TEMPORARILY_UNMETERED is claimed only from API 30; on older devices a spec asking for it
        // is not handled by this controller.
        if (workSpec.constraints.getRequiredNetworkType() == NetworkType.UNMETERED || (Build.VERSION.SDK_INT >= 30 && workSpec.constraints.getRequiredNetworkType() == NetworkType.TEMPORARILY_UNMETERED)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isConstrained(Object value) {
        return evaluateUnmetered((NetworkState) value);
    }

    boolean evaluateUnmetered(NetworkState value) {
        // There is no API level check here: metered networks and disconnected networks are both
        // constrained.
        if (!value.isConnected() || value.isMetered()) {
            return true;
        }
        return false;
    }
}
