// Stand-in for ffmpeg4android's progress reader (not served by any registry): reads the progress
// of a run of the machine's ffmpeg from its log (see com.netcompss.loader.LoadJNI).
package com.netcompss.ffmpeg4android;

import com.netcompss.loader.LoadJNI;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class c {

    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d\\d):(\\d\\d\\.\\d+)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d\\d):(\\d\\d\\.\\d+)");

    private final String logPath;
    private long durationMs;

    public c(String logPath) {
        this.logPath = logPath;
    }

    /**
     * The progress in percent: the last time= against the input's Duration:, at most 99 while
     * ffmpeg runs, and 100 once it has exited.
     */
    public int b() {
        String log = b.readLog(logPath);
        if (log.contains(LoadJNI.EXIT_CODE)) {
            return 100;
        }
        if (durationMs == 0) {
            Matcher duration = DURATION.matcher(log);
            durationMs = duration.find() ? millis(duration) : 0;
        }
        Matcher time = TIME.matcher(log);
        long timeMs = 0;
        while (time.find()) {
            timeMs = millis(time);
        }
        return durationMs == 0 ? 0 : (int) Math.min(99, timeMs * 100 / durationMs);
    }

    /** Forgets the duration, for the next run. */
    public void a() {
        durationMs = 0;
    }

    private static long millis(Matcher hms) {
        return Long.parseLong(hms.group(1)) * 3600000 + Long.parseLong(hms.group(2)) * 60000
                + Math.round(Double.parseDouble(hms.group(3)) * 1000);
    }
}
