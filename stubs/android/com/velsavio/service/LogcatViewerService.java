// Part of the log viewer replacement (see LogcatLauncher): a service whose binder implements
// ILogcatViewerService, reading the log (LogSource) and listing it in a window with the viewer's
// main layout (a text filter, priority buttons, pause / play and clear) inside the window
// decorators: a title bar whose Close stops the service.
package com.velsavio.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.velsavio.resource.ResourceIds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LogcatViewerService extends Service {

    private static final String PRIORITIES = "VDIWEA";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<String> mLines = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private View mWindow;
    private LogSource mSource;
    private volatile boolean mRunning;
    private volatile boolean mPaused;
    private String mTextFilter = "";
    private String mTagFilter = "";
    private int mMinPriority;

    private final ViewerBinder mBinder = new ViewerBinder();

    private class ViewerBinder extends ILogcatViewerService.Stub {
        @Override
        public void setLogFilter(String logFilter) {
            mTextFilter = logFilter == null ? "" : logFilter;
            refresh();
        }

        @Override
        public void setFilter(String tagFilter, String priorityLevel) {
            mTagFilter = tagFilter == null ? "" : tagFilter;
            mMinPriority = priorityLevel == null ? 0 : Math.max(0, PRIORITIES.indexOf(priorityLevel));
            refresh();
        }

        @Override
        public void startLogcat() {
            if (mRunning) {
                return;
            }
            mRunning = true;
            mSource = LogSource.open();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    read(mSource);
                }
            }, "LogcatViewer").start();
        }

        @Override
        public void stopLogcat() {
            mRunning = false;
            if (mSource != null) {
                mSource.close();
            }
        }

        @Override
        public void clearLog() {
            synchronized (mLines) {
                mLines.clear();
            }
            refresh();
        }

        @Override
        public boolean isRunning() {
            return mRunning;
        }

        @Override
        public void pauseLogcat() {
            mPaused = true;
        }

        @Override
        public void resumeLogcat() {
            mPaused = false;
            refresh();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mWindow == null) {
            showWindow();
            mBinder.startLogcat();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        mBinder.stopLogcat();
        if (mWindow != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(mWindow);
        }
        super.onDestroy();
    }

    private void read(LogSource source) {
        try {
            String line;
            while (mRunning && (line = source.readLine()) != null) {
                synchronized (mLines) {
                    mLines.add(line);
                }
                refresh();
            }
        } catch (IOException | InterruptedException e) {
            mRunning = false;
        }
    }

    private void showWindow() {
        mWindow = LayoutInflater.from(this).inflate(
                ResourceIds.LayoutIds.system_window_decorators, null);
        LayoutInflater.from(this).inflate(ResourceIds.LayoutIds.main,
                (ViewGroup) mWindow.findViewById(ResourceIds.ViewIds.content));
        mWindow.findViewById(ResourceIds.ViewIds.close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the system then destroys the service, which removes the window
                        stopSelf();
                    }
                });
        mAdapter = new ArrayAdapter<>(this, ResourceIds.LayoutIds.logentry_listitem,
                ResourceIds.ViewIds.logEntry, new ArrayList<String>());
        ((ListView) mWindow.findViewById(ResourceIds.ViewIds.list)).setAdapter(mAdapter);

        final EditText filter = mWindow.findViewById(ResourceIds.ViewIds.etLogFilter);
        mWindow.findViewById(ResourceIds.ViewIds.btnLogFilter).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBinder.setLogFilter(filter.getText().toString());
                    }
                });
        ((RadioGroup) mWindow.findViewById(ResourceIds.ViewIds.rgPriorityLevels))
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        mBinder.setFilter(mTagFilter, priorityOf(checkedId));
                    }
                });
        final View pause = mWindow.findViewById(ResourceIds.ViewIds.pause);
        final View play = mWindow.findViewById(ResourceIds.ViewIds.play);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBinder.pauseLogcat();
                pause.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
            }
        });
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBinder.resumeLogcat();
                play.setVisibility(View.GONE);
                pause.setVisibility(View.VISIBLE);
            }
        });
        mWindow.findViewById(ResourceIds.ViewIds.btnReset).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBinder.clearLog();
                    }
                });

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 0, PixelFormat.TRANSLUCENT);
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(mWindow, params);
    }

    private static String priorityOf(int radioId) {
        if (radioId == ResourceIds.ViewIds.radioDebug) {
            return "D";
        } else if (radioId == ResourceIds.ViewIds.radioInfo) {
            return "I";
        } else if (radioId == ResourceIds.ViewIds.radioWarning) {
            return "W";
        } else if (radioId == ResourceIds.ViewIds.radioError) {
            return "E";
        }
        return "V";
    }

    /** Shows the lines that pass the filters, unless paused. */
    private void refresh() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPaused || mAdapter == null) {
                    return;
                }
                List<String> shown = new ArrayList<>();
                synchronized (mLines) {
                    for (String line : mLines) {
                        if (passes(line)) {
                            shown.add(line);
                        }
                    }
                }
                mAdapter.clear();
                mAdapter.addAll(shown);
            }
        });
    }

    /** Lines are in logcat's brief format: "D/Tag( pid): message" or "D/Tag: message". */
    private boolean passes(String line) {
        int priority = line.isEmpty() ? -1 : PRIORITIES.indexOf(line.charAt(0));
        int slash = line.indexOf('/');
        int colon = line.indexOf(':');
        String tag = slash >= 0 && colon > slash ? line.substring(slash + 1, colon) : "";
        return priority >= mMinPriority && tag.contains(mTagFilter)
                && line.contains(mTextFilter);
    }
}
