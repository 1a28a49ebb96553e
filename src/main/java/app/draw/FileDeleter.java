/*
 * Deletes the file at a path: from API 26 through java.nio Files.delete, which throws an
 * IOException on failure, and on older versions through File.delete, where a false result is
 * logged and rethrown as a RuntimeException.
 */
package app.draw;

import app.process.AppController;

import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileDeleter {

    public static void deleteFile(String filePath) throws IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Files.delete(Paths.get(filePath));
        } else {
            File file = new File(filePath);
            if (!file.delete()) {
                AppController.log("Возможно, файл занят другим процессом");
                throw new RuntimeException("Возможно, файл занят другим процессом");
            }
        }
    }
}
