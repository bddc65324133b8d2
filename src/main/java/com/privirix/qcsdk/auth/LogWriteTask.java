/*
 * Appends one log entry to the file named by the owner inside LogReporter.logDir. The entry is the
 * content, then LogReporter.logLineDelimiter, then a newline. The directory and file are created
 * when absent, and the task ends silently if the directory cannot be made. I/O failures are
 * printed, never thrown.
 */
package com.privirix.qcsdk.auth;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class LogWriteTask implements Runnable {

    public final LogReporter owner;
    public final String content;

    public LogWriteTask(LogReporter owner, String content) {
        this.owner = owner;
        this.content = content;
    }

    @Override
    public void run() {
        Writer writer = null;
        try {
            File path = new File(LogReporter.logDir);
            if (!path.exists()) {
                if (!path.mkdirs()) {
                    return;
                }
            }
            String externalFilePath = LogReporter.logDir + File.separator + owner.logFileName;
            Log.d("LogsReportDelegate", "externalFilePath:" + externalFilePath);
            File file = new File(externalFilePath);
            String entry = content + LogReporter.logLineDelimiter + "\n";
            try {
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Append mode keeps earlier entries; FileWriter encodes with the platform default
                // charset.
                writer = new FileWriter(file, true);
                writer.write(entry);
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs even after a failed write; writer is still null here if the FileWriter was
                // never created.
                CallbackDispatcher.closeQuietly(writer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
