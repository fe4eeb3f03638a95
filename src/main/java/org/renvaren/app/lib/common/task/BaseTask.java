package org.renvaren.app.lib.common.task;

/**
 * A task that creates its worker and runs it.
 */
public abstract class BaseTask {
    protected abstract TaskWorker createExport();

    public String run() {
        // A new worker is created on every run.
        return createExport().run();
    }
}
