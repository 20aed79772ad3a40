/*
 * Checks SystemUtils against the JVM: the host name must match InetAddress's, and the program
 * folder must equal the dirname.path system property, which the test run must set, as it must
 * autorestarter.path.
 */
package com.telvozo.pos.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import org.junit.jupiter.api.Test;

class SystemUtilsTest {

    @Test
    void hostNameAndProgramFolder() throws Exception {
        assertEquals(InetAddress.getLocalHost().getHostName(), SystemUtils.getLocalHostName());
        assertEquals(System.getProperty("dirname.path"), SystemUtils.getCurrentSystemPath());
    }

    @Test
    void createAutoStartTaskRunsTheScriptOrLogsItsAbsence() throws Exception {
        Path folder = Files.createDirectories(Path.of(System.getProperty("autorestarter.path")));
        // Removing the script and earlier output makes the first call fail and be logged, and
        // ensures the file read at the end was written by the second call.
        Files.deleteIfExists(folder.resolve("schedule_task.bat"));
        Files.deleteIfExists(folder.resolve("scheduled_tasks.txt"));
        BackupUtilsTest.assertLogged(SystemUtils::createAutoStartTask, "java.io.IOException: Cannot run program");
        Files.copy(Path.of("stubs/autorestarter/schedule_task.bat"), folder.resolve("schedule_task.bat"), StandardCopyOption.COPY_ATTRIBUTES);
        SystemUtils.createAutoStartTask();
        assertEquals("-silent\n", Files.readString(folder.resolve("scheduled_tasks.txt")));
    }
}
