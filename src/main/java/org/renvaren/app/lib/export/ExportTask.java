package org.renvaren.app.lib.export;

import org.renvaren.app.lib.common.task.BaseTask;
import org.renvaren.app.lib.common.task.TaskWorker;

public class ExportTask extends BaseTask {
    private AnnotationSet settings;

    /**
     * Passes on whatever set was last given to setSettings, which is null if it was never called.
     */
    @Override
    protected TaskWorker createExport() {
        SettingsExporter exporter = new SettingsExporter();
        exporter.setAnnotations(settings);
        return exporter;
    }

    public void setSettings(AnnotationSet annotations) {
        settings = annotations;
    }
}
