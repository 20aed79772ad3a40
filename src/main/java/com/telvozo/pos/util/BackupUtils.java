/*
 * Provisions a remote FTP backup account and prepares this machine to use it. createUserFTP posts
 * the credentials as JSON to an HTTP endpoint and, when the reply is not 201, falls back to
 * checkFTPAccount, which logs in to the FTP server directly. addInfosAccessToConfig appends the
 * same credentials to config.ini in the backup directory, and createBackupTask runs that
 * directory's scheduling batch script. The only state the methods share is the four location
 * fields, read from system properties with defaults. Nothing in the class enforces an order of
 * calls.
 */
package com.telvozo.pos.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONObject;

public class BackupUtils {

  /**
   * Each field is read from its system property when the instance is constructed, so setting a
   * property afterwards does not affect an existing instance.
   */
  private String url_create_user_ftp = System.getProperty("ftpbackup.url", "http://203.0.113.10:5000/create_ftp_user");
  private String url_directory_backup = System.getProperty("ftpbackup.path", "C:\\Program Files\\Procaisse\\ftpbackup");
  private String server = System.getProperty("ftpbackup.server", "ftpbackup.example");
  /**
   * Integer.getInteger falls back to 21 when the property is missing or does not parse as an
   * integer.
   */
  private int port = Integer.getInteger("ftpbackup.port", 21);

  public BackupUtils() {

  }

  /**
   * Returns true either when the endpoint answers 201 or when a direct FTP login with the same
   * credentials succeeds, so any other status still yields true if the account already works.
   */
  public boolean createUserFTP(String userName, String userPassword) {
    Response response = null;

    try {
      // Create the JSON payload
      JSONObject jsonBody = new JSONObject();
      jsonBody.put("username", userName);
      jsonBody.put("password", userPassword);
      // Create OkHttpClient instance
      OkHttpClient client = new OkHttpClient();
      // Build the request
      RequestBody requestBody = RequestBody.create(
        MediaType.parse("application/json; charset=utf-8"),
        jsonBody.toString()
      );

      Request request = new Request.Builder()
        .url(url_create_user_ftp)
        .post(requestBody)
        .addHeader("Content-Type", "application/json")
        .build();

      // Execute the request
      response = client.newCall(request).execute();
      System.out.println("response createUserFTP************* : " + response);

      // Only 201 returns early, and the response must be closed here because the return skips the
      // shared close below.
      if (response.code() == 201) {
        response.close();
        return true;
      }
    } catch (IOException ex) {
      LogToFile.log("severe", ex.getMessage(), ex);
    }

    // Reached for any status other than 201 or after an IOException; in the second case response
    // can still be null.
    if (response != null) {
      response.close();
    }
    return checkFTPAccount(userName, userPassword);
  }

  /**
   * APPEND without CREATE makes Files.newBufferedWriter throw NoSuchFileException when config.ini
   * does not exist; that is logged and nothing is written.
   */
  public void addInfosAccessToConfig(String userName, String userPassword) {
    String config_path = url_directory_backup + File.separator + "config.ini";
    // Nothing removes earlier entries, so calling this twice leaves two pairs of FtpUsername and
    // FtpPassword lines in the file.
    String userNameLine = "FtpUsername = " + userName;
    String userPasswordLine = "FtpPassword = " + userPassword;

    BufferedWriter writer = null;

    System.out.println("userNameLine : " + userNameLine);
    System.out.println("userPasswordLine : FtpPassword = ****");
    try {
      System.out.println("++++ start addInfosAccessToConfig");

      writer =
        Files.newBufferedWriter(
          Path.of(config_path),
          StandardOpenOption.APPEND
        );
      writer.write(userNameLine);
      writer.newLine();
      writer.write(userPasswordLine);
      writer.newLine();

      writer.close();

      System.out.println("++++ end addInfosAccessToConfig");
    } catch (IOException ex) {
      LogToFile.log("severe", ex.getMessage(), ex);
      // The writer is null here if opening the file failed, and non-null if a write failed after
      // opening.
      if (writer != null) {
        try {
          writer.close();
        } catch (IOException ex1) {
          LogToFile.log("severe", ex1.getMessage(), ex1);
        }
      }
    }
  }

  /**
   * Runs schedule_task.bat with -silent -at 2:30pm and blocks until the script exits; the exit
   * code is only printed, and any failure, including interruption while waiting, is logged rather
   * than thrown.
   */
  public void createBackupTask() {
    try {
      System.out.println("++++ start createBackupTask");

      String batch_file_path =
        url_directory_backup + File.separator + "schedule_task.bat";
      String[] batch_params = { "-silent", "-at", "2:30pm" };

      ArrayList<String> command = new ArrayList<>();
      command.add(batch_file_path);
      command.addAll(Arrays.asList(batch_params));

      ProcessBuilder processBuilder = new ProcessBuilder();
      processBuilder.command(command);

      // Redirect stderr to stdout so we can capture both streams
      processBuilder.redirectErrorStream(true);

      // Start the process
      Process process = processBuilder.start();

      // Wait for the process to finish
      int exitCode = process.waitFor();
      System.out.println("exitCode : " + exitCode);

      System.out.println("++++ end createBackupTask");
    } catch (Exception ex) {
      LogToFile.log("severe", ex.getMessage(), ex);
    }
  }

  /**
   * This method checks access for the given account by connecting to a server and attempting a login.
   *
   * @param userName the username to try logging in with
   * @param password the password to try logging in with
   * @return true if the login was successful, false otherwise
   */
  private boolean checkFTPAccount(String userName, String password) {
    FTPClient ftpClient = new FTPClient();
    boolean success = false;

    try {
      // Connect to the server
      ftpClient.connect(server, port);

      // Try to log in with the provided username and password
      success = ftpClient.login(userName, password);
      System.out.println("success checkFTPAccount : " + success);
    } catch (Exception e) {
      // If an exception is thrown, the login was unsuccessful
      e.printStackTrace();
    } finally {
      // Disconnect runs even when connect or login failed; a rejected login makes login return
      // false without an exception.
      try {
        // Disconnect from the server
        ftpClient.disconnect();
      } catch (Exception e) {
        // If an exception is thrown while disconnecting, print the stack trace
        e.printStackTrace();
      }
    }

    return success;
  }
}
