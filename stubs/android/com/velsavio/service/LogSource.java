// Part of the log viewer replacement (see LogcatLauncher): the device's log, read with its
// logcat command. Where the machine has none (under Robolectric, the host here), a plain
// stand-in gives the app's own log lines from the host's log.
package com.velsavio.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

abstract class LogSource {

    /** @return the next log line in logcat's brief format ("D/Tag: message"); blocks. */
    abstract String readLine() throws IOException, InterruptedException;

    abstract void close();

    static LogSource open() {
        try {
            return new Device(new ProcessBuilder("logcat", "-v", "brief").start());
        } catch (IOException noLogcat) {
            return new Host();
        }
    }

    private static final class Device extends LogSource {
        private final Process mProcess;
        private final BufferedReader mReader;

        Device(Process process) {
            mProcess = process;
            mReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        }

        @Override
        String readLine() throws IOException {
            return mReader.readLine();
        }

        @Override
        void close() {
            mProcess.destroy();
        }
    }

    /** The stand-in: the host keeps the app's log (Robolectric's ShadowLog). */
    private static final class Host extends LogSource {
        private static final String PRIORITIES = "??VDIWEA";
        private int mRead;

        @Override
        String readLine() throws InterruptedException {
            while (true) {
                List<?> logs = logs();
                if (logs.size() > mRead) {
                    Object item = logs.get(mRead++);
                    int type = (Integer) field(item, "type");
                    return PRIORITIES.charAt(Math.min(type, 7)) + "/" + field(item, "tag") + ": "
                            + field(item, "msg");
                }
                Thread.sleep(100);
            }
        }

        @Override
        void close() {
        }

        private static List<?> logs() {
            try {
                return (List<?>) Class.forName("org.robolectric.shadows.ShadowLog")
                        .getMethod("getLogs").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no log on this machine", e);
            }
        }

        private static Object field(Object item, String name) {
            try {
                return item.getClass().getField(name).get(item);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
