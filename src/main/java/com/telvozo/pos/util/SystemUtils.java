/*
 * Static helpers that report the local host name and a working directory taken from system
 * properties, and that run the autorestarter scheduling script. The property-backed fields are
 * read once, when the class loads.
 */
package com.telvozo.pos.util;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;

public class SystemUtils {

    private static final String UNKNOWN_SYSTEM = "Unknown Operating System";
    private final static String SYS_PROPERTY_USER_HOME = "user.home";
    private final static String SYS_PROPERTY_DIR_PATH = "dirname.path";
    public static String SYS_USER_HOME = System.getProperty(SYS_PROPERTY_USER_HOME);
    /**
     * Null when dirname.path was not set at class load; public and non-final, so callers can
     * reassign it.
     */
    public static String SYS_DIR_PATH = System.getProperty(SYS_PROPERTY_DIR_PATH);
    private static String url_directory_autorestarter = System.getProperty("autorestarter.path", "C:\\Program Files\\Procaisse\\autorestarter");

    /**
     * Returns the name of the local host
     */
    public static String getLocalHostName() {
        try {
            InetAddress addr = InetAddress.getLocalHost();
            return addr.getHostName();
        } catch (Exception ex) {
            //error while calling getHostName
            LogToFile.log("severe", ex.getMessage(), ex);
            // Returns a fixed label instead of throwing, so callers always receive a non-null
            // string.
            return UNKNOWN_SYSTEM;
        }
    }

    /**
     * Yields "./" when SYS_DIR_PATH is null; a later System.setProperty has no effect because only
     * the field captured at class load is consulted.
     */
    public static String getCurrentSystemPath() {
        String dirname = SystemUtils.SYS_DIR_PATH;
        return  dirname == null ? "./" : dirname;
    }

    /**
     * Runs the autorestarter's schedule_task.bat with only -silent and blocks until it exits; the
     * exit code is printed, not returned, and any exception is logged.
     */
    public static void createAutoStartTask() {
        try {
            String batch_file_path =
                    url_directory_autorestarter + File.separator + "schedule_task.bat";

            System.out.println("batch_file_path createAutoStartTask : " + batch_file_path);

            String param = "-silent";

            ArrayList<String> command = new ArrayList<>();
              command.add(batch_file_path);
              command.add(param);

            ProcessBuilder processBuilder = new ProcessBuilder();
            processBuilder.command(command);

            // Redirect stderr to stdout so we can capture both streams
            processBuilder.redirectErrorStream(true);

            // Start the process
            Process process = processBuilder.start();

            // Wait for the process to finish
            int exitCode = process.waitFor();
            System.out.println("exitCode createAutoStartTask: " + exitCode);
        } catch (Exception ex) {
            LogToFile.log("severe", ex.getMessage(), ex);
        }
    }
}
