/*
 * Tests BackupUtils against the stub backup host, a separate Java process shared by all tests,
 * started once and destroyed after them. Accounts made there outlive each test, so each test uses
 * its own user name. assertLogged checks that a failure was appended to log.txt instead of thrown.
 */
package com.telvozo.pos.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BackupUtilsTest {

  static Process backup_host;
  static String url_create_user_ftp;

  @BeforeAll
  static void startBackupHost() throws Exception {
    int http_port = freePort();
    int ftp_port = freePort();
    // Runs the stub source file directly with the jars in target/lib on its class path; no shell
    // runs, so java itself expands the wildcard.
    backup_host = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/lib/*",
        "stubs/ftpbackup/FtpBackupServer.java", "" + http_port, "" + ftp_port)
      .redirectError(ProcessBuilder.Redirect.INHERIT).start();
    // Waits for the line the host prints only once both servers listen; if the child dies first,
    // readLine gives null and setup fails.
    assertEquals("ftpbackup ready", new BufferedReader(new InputStreamReader(backup_host.getInputStream())).readLine());
    url_create_user_ftp = "http://127.0.0.1:" + http_port + "/create_ftp_user";
    System.setProperty("ftpbackup.server", "127.0.0.1");
    System.setProperty("ftpbackup.port", "" + ftp_port);
  }

  @AfterAll
  static void stopBackupHost() {
    backup_host.destroy();
  }

  /**
   * Port 0 makes the system choose an unused port; the socket is closed so the child process can
   * bind it.
   */
  static int freePort() throws Exception {
    try (ServerSocket socket = new ServerSocket(0)) {
      return socket.getLocalPort();
    }
  }

  /** Runs the job and asserts that it appended a severe entry with the exception to log.txt. */
  static void assertLogged(Runnable job, String exception) throws Exception {
    Path log = Path.of(SystemUtils.getCurrentSystemPath(), "log.txt");
    int before = Files.exists(log) ? Files.readString(log).length() : 0;
    job.run();
    String entry = Files.readString(log).substring(before);
    // Expects a LocalDateTime stamp, the level severe, the given exception, then a stack frame
    // line starting with a tab and "at"; (?s) lets .* cross lines, and dots in the exception text
    // match any character.
    assertTrue(entry.matches("(?s)\\d{4}-\\d\\d-\\d\\dT[\\d:.]+ severe .*" + exception + ".*\tat .*"), entry);
  }

  @Test
  void createUserFTPCreatesTheAccountOrChecksItsLogin() {
    System.setProperty("ftpbackup.url", url_create_user_ftp);
    assertTrue(new BackupUtils().createUserFTP("alice", "s3cret"));
    assertTrue(new BackupUtils().createUserFTP("alice", "s3cret"));
    assertFalse(new BackupUtils().createUserFTP("alice", "wrong"));
  }

  @Test
  void createUserFTPChecksTheLoginWhenTheServiceIsDown() throws Exception {
    System.setProperty("ftpbackup.url", url_create_user_ftp);
    assertTrue(new BackupUtils().createUserFTP("bob", "pw"));
    // bob already exists and nothing listens on a fresh free port, so the request fails with
    // ConnectException, which is logged while the login check still passes.
    System.setProperty("ftpbackup.url", "http://127.0.0.1:" + freePort() + "/create_ftp_user");
    assertLogged(() -> assertTrue(new BackupUtils().createUserFTP("bob", "pw")), "java.net.ConnectException");
  }

  @Test
  void addInfosAccessToConfigAppendsTheAccount(@TempDir Path folder) throws Exception {
    Path config = Files.copy(Path.of("stubs/ftpbackup/config.ini"), folder.resolve("config.ini"));
    String before = Files.readString(config);
    System.setProperty("ftpbackup.path", folder.toString());
    new BackupUtils().addInfosAccessToConfig("u", "p");
    assertEquals(before + "FtpUsername = u\nFtpPassword = p\n", Files.readString(config));
  }

  @Test
  void addInfosAccessToConfigLogsAMissingConfig(@TempDir Path folder) throws Exception {
    System.setProperty("ftpbackup.path", folder.toString());
    assertLogged(() -> new BackupUtils().addInfosAccessToConfig("u", "p"), "java.nio.file.NoSuchFileException");
    // The failure must leave no config.ini behind.
    assertFalse(Files.exists(folder.resolve("config.ini")));
  }

  @Test
  void createBackupTaskRunsTheScriptOrLogsItsAbsence(@TempDir Path folder) throws Exception {
    System.setProperty("ftpbackup.path", folder.toString());
    assertLogged(() -> new BackupUtils().createBackupTask(), "java.io.IOException: Cannot run program");
    // The first run failed because the folder had no script; COPY_ATTRIBUTES keeps the file
    // attributes, which on POSIX include execute permission.
    Files.copy(Path.of("stubs/ftpbackup/schedule_task.bat"), folder.resolve("schedule_task.bat"), StandardCopyOption.COPY_ATTRIBUTES);
    new BackupUtils().createBackupTask();
    assertEquals("-silent -at 2:30pm\n", Files.readString(folder.resolve("scheduled_tasks.txt")));
  }
}
