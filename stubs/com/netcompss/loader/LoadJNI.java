// Stand-in for ffmpeg4android's loader (not served by any registry): instead of a bundled native
// library it runs the command with the machine's ffmpeg program.
package com.netcompss.loader;

import android.content.Context;

import com.netcompss.ffmpeg4android.a;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LoadJNI {

    /** The line that ends the log once ffmpeg has exited, followed by its exit code. */
    public static final String EXIT_CODE = "ffmpeg exit code: ";

    private volatile Process process;

    /**
     * Runs the command to its end. ffmpeg's output goes to workFolder + "vk.log", then the exit
     * code line.
     */
    public void a(String[] command, String workFolder, Context context) throws a {
        if (command.length == 0 || !"ffmpeg".equals(command[0])) {
            throw new a("Not an ffmpeg command");
        }
        File log = new File(workFolder, "vk.log");
        int exitCode;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(log).start();
            exitCode = process.waitFor();
        } catch (IOException e) {
            exitCode = -1;
        } catch (InterruptedException e) {
            process.destroyForcibly();
            exitCode = -1;
        }
        try (FileWriter writer = new FileWriter(log, true)) {
            writer.write("\n" + EXIT_CODE + exitCode + "\n");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Stops the run in progress. */
    public void a(Context context) {
        Process running = process;
        if (running != null) {
            running.destroyForcibly();
        }
    }
}
