package com.welsabex.support;

import com.pw.pccontrol.activity.task.FileTasksManager;

public class SpeedUtils {
    /** Speeds are worth showing while a transfer moves bytes. */
    public static boolean isSpeedVisible() {
        FileTasksManager manager = FileTasksManager.getInstance();
        return manager.getTotalDownloadSpeed() + manager.getTotalUploadSpeed() > 0;
    }
}
