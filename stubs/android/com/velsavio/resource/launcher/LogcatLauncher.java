// A small working replacement for the log viewer library that no registry serves: launch()
// starts the viewer's service, which shows the app's log in a window over the app.
package com.velsavio.resource.launcher;

import android.content.Context;
import android.content.Intent;

import com.velsavio.service.LogcatViewerService;

public final class LogcatLauncher {

    private LogcatLauncher() {
    }

    public static void launch(Context context) {
        context.startService(new Intent(context, LogcatViewerService.class));
    }
}
