/*
 * An asynchronous result whose work can be started on a given Executor.
 */
package app.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ExecutorFuture extends Future {
    public void execute(final Runnable task, final Executor executor);
}
