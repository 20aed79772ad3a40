/*
 * Appends error entries to log.txt in the program folder that SystemUtils reports; the tests read
 * this file back to check that failures were recorded.
 */
package com.telvozo.pos.util;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.time.LocalDateTime;

public class LogToFile {

    /**
     * Appends one entry (date and time, level, message, stack trace) to log.txt
     * in the program folder; never throws to its caller.
     */
    public static void log(String level, String message, Throwable ex) {
        // The true flag appends rather than truncates, and closing the writer at the end of the
        // try flushes the entry to the file.
        try (PrintWriter writer = new PrintWriter(new FileWriter(SystemUtils.getCurrentSystemPath() + "/log.txt", true))) {
            writer.println(LocalDateTime.now() + " " + level + " " + message);
            ex.printStackTrace(writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
