// Stand-in for the backup host: its account service (POST /create_ftp_user) and its FTP server,
// both on loopback. Run: java -cp "target/lib/*" stubs/ftpbackup/FtpBackupServer.java HTTP_PORT FTP_PORT
package ftpbackup;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.json.JSONObject;

public class FtpBackupServer {

  public static void main(String[] args) throws Exception {
    Path homes = Files.createTempDirectory("ftpbackup");
    UserManager users = new PropertiesUserManagerFactory().createUserManager();

    FtpServerFactory ftp = new FtpServerFactory();
    ListenerFactory listener = new ListenerFactory();
    listener.setServerAddress("127.0.0.1");
    listener.setPort(Integer.parseInt(args[1]));
    ftp.addListener("default", listener.createListener());
    ftp.setUserManager(users);
    ftp.createServer().start();

    HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
    http.createContext("/create_ftp_user", exchange -> {
      int status;
      try {
        JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
        String name = body.optString("username");
        String password = body.optString("password");
        if (name.isEmpty() || password.isEmpty()) {
          status = 400;
        } else if (users.doesExist(name)) {
          status = 409;
        } else {
          BaseUser user = new BaseUser();
          user.setName(name);
          user.setPassword(password);
          user.setHomeDirectory(Files.createDirectories(homes.resolve(name)).toString());
          users.save(user);
          status = 201;
        }
      } catch (Exception ex) {
        status = 400;
      }
      exchange.sendResponseHeaders(status, -1);
      exchange.close();
    });
    http.start();
    System.out.println("ftpbackup ready");
  }
}
