package org.renvaren.app.lib.common.task;

/**
 * The work that a task runs; it gives back its result as text.
 */
public interface TaskWorker {
    /**
     * The text returned here is what BaseTask.run returns.
     */
    String run();
}
