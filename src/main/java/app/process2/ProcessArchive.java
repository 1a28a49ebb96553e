/*
 * Keeps an in-memory index of archived processes, each Record holding a copy of the process info
 * and the time it was archived, and stores process files under a directory picked from the type at
 * construction: closed_process, deleted_process or error_process. add indexes a process once per
 * id and, by mode, writes it into a dated archive or moves its file into a dated folder. cleanup
 * drops old records and deletes their day paths, while load and save keep the index in a "list"
 * file in the same directory. When the directory is empty, the path methods return "" and the disk
 * work is skipped.
 */
package app.process2;

import app.actions.Record;
import app.actions.TagData;
import app.process.AppController;
import app.process.AppUtils;
import app.store2.Account;
import datapacket.TumlGson;
import java.io.File;
import java.util.ArrayList;

public class ProcessArchive {

    /**
     * Read only to decide whether a missing directory gets logged.
     */
    private final Account settings;
    public ArrayList<Record> entries;
    /**
     * Value 0 selects zip mode and 1 delete mode; any other value uses error_process, and there
     * add only records the entry in memory.
     */
    private final int type;
    private final String zipDir;
    /**
     * Time of the last cleanup run; it stays 0 until the first run.
     */
    private long lastCleanup;

    /**
     * zipDir stays "" when workOn is false or filePath is empty, which turns off all later file
     * work.
     */
    public ProcessArchive(String filePath, int type, boolean workOn, Account settings) {
		this.settings = settings;
		this.entries = new ArrayList<Record>();
        this.type = type;
		String absoluteZipPath = "";
		if (workOn && !filePath.isEmpty()) {
			if (type == 0) {
				absoluteZipPath = AppUtils.ensureDir(filePath + File.separator + "closed_process");
			} else if (type == 1) {
				absoluteZipPath = AppUtils.ensureDir(filePath + File.separator + "deleted_process");
			} else {
				absoluteZipPath = AppUtils.ensureDir(filePath + File.separator + "error_process");
			}
		}
		
		this.zipDir = absoluteZipPath;
		this.lastCleanup = 0;
    }

    /**
     * One path per calendar day of the given stamp: a "dd.MM.yyyy.zip" file in zip mode, otherwise
     * a "dd.MM.yyyy" folder with a trailing separator.
     */
    private String getDayPath(long now) {
        if (zipDir.isEmpty()) {
			if (settings.isWork()) {
			    AppController.log("CDProcess: zipDir=''");
			}
            return "";
        }
		String folderName = AppUtils.formatDateTime(now, "dd.MM.yyyy");
		if (this.isZipMode()) {
			return zipDir + File.separator + folderName + ".zip";
		} else {
			return zipDir + File.separator + folderName + File.separator;
		}
    }

    /**
     * Stores the full sync serialization as entry typeId/id under folder typeId of that day's
     * path; nothing is written when the day path is empty.
     */
    private void archiveProcess(ProcessInstance process, long stamp) {
        String path = getDayPath(stamp);
        if (!path.isEmpty()) {
			String folderName = String.valueOf(process.processInfo.typeId);
			String fileName = String.valueOf(process.processInfo.id);
			AppUtils.extractFileToPath(path, folderName, folderName + File.separator + fileName, process.serialize(true), "ARCHIVE-PASSWORD-PLACEHOLDER");
        }
    }

    /*  1) добавляем процесс в память
		2) копируем файл процесса в корзину (ежедневный архив) */
    public void add(ProcessManager manager, ProcessInstance process) {
        //1) добавляем процесс в память
        boolean isMissed = true;
        // Duplicates are found by process id, and a process already indexed is neither added nor
        // archived again.
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).data.id.equals(process.processInfo.id)) {
                isMissed = false;
                break;
            }
        }
        if (isMissed) {
            Record message = new Record();
            message.data.copyFrom(process.processInfo);
            // This timestamp picks the day path the file goes to and, later, the day path cleanup
            // deletes for this record.
            message.timestamp = AppUtils.nowMillis();
			//2) копируем файл процесса в корзину (ежедневный архив)
			if (this.isZipMode()) {
				// Zip mode stores the serialized process content rather than the file, then has
				// the manager delete the process file.
				archiveProcess(process, message.timestamp);
				manager.deleteFile(process, false);
			} else if (this.isDeleteMode()) {
				String source = manager.getFilePath(process.processInfo);
                // Delete mode moves the existing process file to dayFolder/typeId/id through
                // getFilePath.
                writeProcessFile(source, process.processInfo, message.timestamp);
			}
            // The record is indexed in every mode, including when no file work happened.
            entries.add(message);
        }
    }

    public void cleanup(long interval, long cycles) {
        // interval is a time unit in ms of AppUtils.nowMillis. Runs at most once per period of
        // interval * 24 (a day for an hour's interval). Records older than cycles * period are
        // dropped and their whole day path is deleted. Example: interval 2, cycles 3 gives period 48
        // and cutoff 144. While lastCleanup is 0, the first call runs whenever now exceeds period.
        long now = AppUtils.nowMillis();
        long period = interval * 24;
        if (now - lastCleanup > period) {
			ArrayList<String> toClean = new ArrayList<String>();
            boolean removed = false;

            int i = 0;
            while (i < entries.size()) {
                // A record is removed only when its day path is non-empty, so with no directory
                // nothing is ever dropped.
                if (now - entries.get(i).timestamp > cycles * period) {
					String pathToClean = getDayPath(entries.get(i).timestamp);
					if (!pathToClean.isEmpty()) {
						if (!toClean.contains(pathToClean)) {
							toClean.add(pathToClean);
						}
						entries.remove(i);
						removed = true;
						// Removing shifts the next record down to index i, so i must not advance
						// here.
						continue;
					}
                }
                i++;
            }

            for (String path : toClean) {
                // A zip-mode day is kept in the folder without ".zip" (extractFileToPath).
                AppUtils.deletePath(path.replace(".zip", ""), true);
            }
            if (removed == true) {
                save();
            }
            // Set even when nothing was removed, so the next run waits a full period either way.
            lastCleanup = AppUtils.nowMillis();
        }
    }

    /**
     * Creates the day folder and the typeId subfolder as a side effect and returns the file path
     * for the process id, or "" when there is no directory.
     */
    public String getFilePath(TagData processInfo, long now) {
        if (!zipDir.isEmpty()) {
            String folderName = AppUtils.formatDateTime(now, "dd.MM.yyyy");
            String path = AppUtils.ensureDir(zipDir + File.separator + folderName + File.separator);
            path = AppUtils.ensureDir(path + processInfo.typeId.toString() + File.separator);
            return path + processInfo.id.toString();
        }
        return "";
    }

    /**
     * Reads entry typeId/id from the record's day path; returns "" without reading when that path
     * is empty.
     */
    public String getEntryPath(Record message) {
		String entryPath = "";
		String path = getDayPath(message.timestamp);
        if (!path.isEmpty()) {
			entryPath = String.valueOf(message.data.typeId)+File.separator+String.valueOf(message.data.id);
			entryPath = AppUtils.readZipEntry(path, entryPath, false, "ARCHIVE-PASSWORD-PLACEHOLDER");
		}
		return entryPath;
    }

    public boolean isZipMode() {
		return (this.type == 0);
	}

    public boolean isDeleteMode() {
		return (this.type == 1);
	}

    /**
     * Clears the index even when the text is empty, then adds one Record per TumlGson value.
     */
    public void loadList(String listFile) {
        entries.clear();
        if (!listFile.isEmpty()) {
            TumlGson listItems = new TumlGson();
            listItems.parse(listFile);

            for (int i = 0; i < listItems.values.size(); i++) {
                Record message = new Record();
                message.parse(listItems.values.get(i));
                entries.add(message);
            }
        }
    }

    /**
     * An empty or missing list file leaves the current index unchanged.
     */
    public void load() {
        if (zipDir.isEmpty()) {
			if (settings.isWork()) {
				AppController.log("CDProcess: zipDir=''");
			}
        } else {
			String listPath = zipDir + "/list";
			String data = AppUtils.readFileText(listPath, "ARCHIVE-PASSWORD-PLACEHOLDER", false);
			if (!data.isEmpty()) {
				this.loadList(data);
            }
		}
    }

    /**
     * Writes nothing when there is no directory or when serializeList yields empty text.
     */
    public void save() {
        if (zipDir.isEmpty()) {
			if (settings.isWork()) {
				AppController.log("CDProcess: zipDir=''");
			}
			return;
		}
		String data = serializeList();
		if (data.isEmpty()) {
			return;
		}
		String listPath = zipDir + "/list";
		AppUtils.saveFileTo(data, listPath, "ARCHIVE-PASSWORD-PLACEHOLDER");
    }

    // записываем файл процесса в корзину (ежедневный архив)
    public void writeProcessFile(String sourcePath, TagData processInfo, long now) {
        String newPath = getFilePath(processInfo, now);
        if (!newPath.isEmpty()) {
            AppUtils.renameFile(sourcePath, newPath, "");
        }
    }

    /**
     * Produces the text loadList reads back, one toText value per record in order.
     */
    public String serializeList() {
        TumlGson listItems = new TumlGson();
        for (int i = 0; i < entries.size(); i++) {
            listItems.addValue(entries.get(i).toText());
        }
        return listItems.serialize();
    }
}
