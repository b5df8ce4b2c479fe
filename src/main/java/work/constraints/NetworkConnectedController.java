package work.constraints;

import work.NetworkType;

import android.content.Context;
import android.os.Build;

import trackers.Trackers;

import model.WorkSpec;

import network.NetworkState;

import tasks.TaskExecutor;

public class NetworkConnectedController extends ConstraintController {
    public NetworkConnectedController(Context context, TaskExecutor taskExecutor) {
        super(Trackers.getInstance(context, taskExecutor).getNetworkStateTracker());
    }

    /**
     * Matches only CONNECTED; METERED, NOT_ROAMING and UNMETERED are matched by sibling
     * controllers.
     */
    @Override
    boolean isMet(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    @Override
    boolean isMetValue(Object value) {
        return evaluateConnected((NetworkState) value);
    }

    /**
     * Returns false only for a usable network: connected, plus validated from API 26. Example:
     * connected but unvalidated on API 28 gives true.
     */
    boolean evaluateConnected(NetworkState value) {
        boolean z = true;
        // From API 26 the network must also be validated.
        if (Build.VERSION.SDK_INT >= 26) {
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
