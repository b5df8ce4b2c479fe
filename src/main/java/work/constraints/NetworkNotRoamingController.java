/*
 * Work constraint controller for specs whose required network type is NOT_ROAMING, fed by the
 * network state tracker. isConstrained returns true while the current network does not satisfy the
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

public class NetworkNotRoamingController extends ConstraintController {
    private static final String LOG_TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingController(Context context, TaskExecutor taskExecutor) {
        super(new Trackers(context, taskExecutor).getNetworkStateTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    @Override
    public boolean isConstrained(Object value) {
        return evaluateNotRoaming((NetworkState) value);
    }

    boolean evaluateNotRoaming(NetworkState value) {
        // Before API 24 roaming is ignored: any connected network counts, and the debug message is
        // logged on every evaluation.
        if (Build.VERSION.SDK_INT < 24) {
            Logger.get().debug(LOG_TAG, "Not-roaming network constraint is not supported before API 24, only checking for connected state.");
            if (value.isConnected()) {
                return false;
            }
            return true;
        } else if (!value.isConnected() || !value.isNotRoaming()) {
            return true;
        } else {
            return false;
        }
    }
}
