package org.renvaren.app.lib.export;

import org.renvaren.app.lib.common.task.BaseTask;
import org.renvaren.app.lib.common.task.TaskWorker;

public class ExportTask extends BaseTask {
    private AnnotationSet annotations;

    /**
     * Passes on whatever set was last given to setAnnotations, which is null if it was never called.
     */
    @Override
    protected TaskWorker createExport() {
        SettingsExporter exporter = new SettingsExporter();
        exporter.setAnnotations(annotations);
        return exporter;
    }

    public void setAnnotations(AnnotationSet annotations) {
        this.annotations = annotations;
    }
}
