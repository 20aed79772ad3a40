/*
 * Runs setup: prints the host name and program folder, creates or checks the FTP account from the
 * two arguments and, only if that succeeds, stores it in the config and schedules backups;
 * auto-start is scheduled regardless.
 */
import com.telvozo.pos.util.BackupUtils;
import com.telvozo.pos.util.SystemUtils;

/** What the point-of-sale program does at setup. Usage: BackupSetup USER PASSWORD */
public class BackupSetup {

    public static void main(String[] args) {
        System.out.println("host: " + SystemUtils.getLocalHostName());
        System.out.println("path: " + SystemUtils.getCurrentSystemPath());
        BackupUtils backup = new BackupUtils();
        if (backup.createUserFTP(args[0], args[1])) {
            backup.addInfosAccessToConfig(args[0], args[1]);
            backup.createBackupTask();
        }
        SystemUtils.createAutoStartTask();
    }
}
