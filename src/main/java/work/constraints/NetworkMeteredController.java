/*
 * Work constraint controller for specs whose required network type is METERED, fed by the network
 * state tracker. isConstrained returns true while the current network does not satisfy the
 * requirement.
 */
package work.constraints;

import androidx.work.Logger;
import androidx.work.NetworkType;

import android.content.Context;
import android.os.Build;

import androidx.work.impl.constraints.trackers.Trackers;

import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.model.WorkSpec;

import androidx.work.impl.constraints.NetworkState;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public class NetworkMeteredController extends ConstraintController {
    private static final String LOG_TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");

    public NetworkMeteredController(Context context, TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    @Override
    public boolean isConstrained(Object value) {
        return evaluateMetered((NetworkState) value);
    }

    boolean evaluateMetered(NetworkState value) {
        // Before API 26 the metered flag is ignored: any connected network counts, and the debug
        // message is logged on every evaluation.
        if (Build.VERSION.SDK_INT < 26) {
            Logger.get().debug(LOG_TAG, "Metered network constraint is not supported before API 26, only checking for connected state.");
            if (value.isConnected()) {
                return false;
            }
            return true;
        } else if (!value.isConnected() || !value.isMetered()) {
            return true;
        } else {
            return false;
        }
    }
}
