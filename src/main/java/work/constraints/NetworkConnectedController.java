/*
 * Work constraint controller for specs that require a CONNECTED network type. It reads the network
 * state tracker, and isConstrained returns true while that requirement is not met.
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

public class NetworkConnectedController extends ConstraintController {
    public NetworkConnectedController(Context context, TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    @Override
    public boolean isConstrained(Object value) {
        return evaluateConnected((NetworkState) value);
    }

    boolean evaluateConnected(NetworkState value) {
        boolean z = true;
        // From API 26 the network must also be validated.
        if (Build.VERSION.SDK_INT >= 26) {
            // For example, on API 28 a connected but unvalidated network stays constrained; only
            // connected and validated together give false.
            if (value.isConnected() && value.isValidated()) {
                z = false;
            }
            return z;
        } else if (!value.isConnected()) {
            return true;
        } else {
            return false;
        }
    }
}
