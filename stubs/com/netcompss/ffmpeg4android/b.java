// Stand-in for ffmpeg4android's file helpers (not served by any registry): the folders and the log
// of a run of the machine's ffmpeg (see com.netcompss.loader.LoadJNI).
package com.netcompss.ffmpeg4android;

import android.content.Context;

import com.netcompss.loader.LoadJNI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class b {

    private static final Pattern EXIT_CODE = Pattern.compile(LoadJNI.EXIT_CODE + "(-?\\d+)");

    /** Makes the work folder. */
    public static void a(Context context, String folder) {
        new File(folder).mkdirs();
    }

    /** Makes the videokit folder. */
    public static void b(Context context, String folder) {
        new File(folder).mkdirs();
    }

    /** Copies the log into the folder. */
    public static void a(String logPath, String folder) throws IOException {
        try (InputStream in = new FileInputStream(logPath);
             OutputStream out = new FileOutputStream(new File(folder, "vk.log"))) {
            copy(in, out);
        }
    }

    /** How the run ended, from ffmpeg's exit code at the end of the log. */
    public static String f(String logPath) {
        Matcher matcher = EXIT_CODE.matcher(readLog(logPath));
        String exitCode = null;
        while (matcher.find()) {
            exitCode = matcher.group(1);
        }
        return "0".equals(exitCode) ? "Transcoding Status: Finished OK" : "Transcoding Status: Failed";
    }

    /** The log's text; empty while there is none. */
    static String readLog(String logPath) {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(logPath)) {
            copy(in, text);
        } catch (IOException e) {
            return "";
        }
        return text.toString();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
