package app.process2;

import app.actions.TagData;
import app.process.AppUtils;
import app.store2.Account;
import java.io.File;

/**
 * Where ProcessManager keeps its files: the folder of process files (one subfolder per type) and
 * the three archives, plus the loaded and saving flags.
 */
public class ProcessStorage {

    /** Folder of process files, "" when saving is off. */
    public final String itemsExecPath;
    /** Set once all processes are loaded (markLoaded); waitForLoad polls it. */
    public volatile boolean backupEnabled = false;
    /** Set while a background save runs. */
    public volatile boolean historyEnabled = false;
    /** Closed processes (type 0), deleted processes (type 1) and error copies (type 2). */
    public final ProcessArchive itemsStore;
    public final ProcessArchive backupStore;
    public final ProcessArchive historyStore;

    /**
     * basePath is the session's output folder; the process files go to their own subfolder,
     * since every subfolder of itemsExecPath is read as a process type.
     */
    public ProcessStorage(String basePath, boolean isConfig, Account account) {
        if (isConfig && !basePath.isEmpty()) {
            itemsExecPath = AppUtils.ensureDir(basePath + File.separator + "items_exec");
        } else {
            itemsExecPath = "";
        }
        itemsStore = new ProcessArchive(basePath, 0, isConfig, account);
        backupStore = new ProcessArchive(basePath, 1, isConfig, account);
        historyStore = new ProcessArchive(basePath, 2, isConfig, account);
    }

    /** itemsExecPath/typeDir/file, or "" when saving is off. */
    public String buildPath(String typeDir, String file) {
        if (itemsExecPath.isEmpty()) {
            return "";
        }
        return itemsExecPath + File.separator + typeDir + File.separator + file;
    }

    /** File of one process; its type folder is created if missing. */
    public String itemPath(TagData tag) {
        if (itemsExecPath.isEmpty()) {
            return "";
        }
        AppUtils.ensureDir(itemsExecPath + File.separator + tag.typeId);
        return buildPath(String.valueOf(tag.typeId), String.valueOf(tag.id));
    }
}
