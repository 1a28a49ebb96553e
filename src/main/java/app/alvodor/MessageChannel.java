package app.alvodor;

import app.desk.DeskSession;
import app.process.AppController;
import app.process.AppUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Обмен сообщениями (и blob-файлами) с сервером по потоку сокета.
 * Кадр: int длина тела в байтах UTF-8, тело (TumlGson, "" - тела нет), затем long длина blob-файла
 * (-1 - файла нет); при файле: int длина заголовка, заголовок (BlobFileItem 01 fileId, 02 name),
 * байты файла. Шифрование на проводе не применяется.
 */
public class MessageChannel {
    /** Режим постоянного соединения сессии (ServerConnection) */
    public static final int SESSION_MODE = 0;
    /** Режим одноразового соединения (запрос - ответ, AppUtils) */
    public static final int ONE_SHOT_MODE = 1;

    /** mode: SESSION_MODE or ONE_SHOT_MODE; the framing is the same in both */
    public MessageChannel(int mode){
    }

    /** Writes the body and, when given, the blob file; false on an I/O error. */
    public boolean send(String body, BlobFileItem payload, DataOutputStream out, String logName){
        try {
            writeText(out, body);
            File file = (payload == null) ? null : BlobFileCache.fileOf(payload);
            if (payload != null && file == null)
                AppController.log(logName + " нет файла для отправки " + payload.fileId);
            if (file == null) {
                out.writeLong(-1);
            } else {
                out.writeLong(file.length());
                writeText(out, payload.toSerialized(false));
                byte[] buf = new byte[65536];
                try (InputStream in = new FileInputStream(file)) {
                    int len;
                    while ((len = in.read(buf)) > 0)
                        out.write(buf, 0, len);
                }
            }
            out.flush();
            return true;
        } catch (IOException e) {
            AppController.log(logName + " ошибка отправки: " + e);
            return false;
        }
    }

    /**
     * Blocks for one message: its text, "" after a blob was stored through the desk, or
     * "Error read port" on a read error (never null).
     */
    public String receive(DataInputStream in, String logName, DeskSession desk){
        try {
            String body = readText(in);
            long size = in.readLong();
            if (size >= 0) {
                BlobFileItem item = new BlobFileItem();
                item.parse(readText(in));
                if (desk != null)
                    item.prepareStream(desk);
                byte[] buf = new byte[65536];
                long left = size;
                try {
                    while (left > 0) {
                        int len = in.read(buf, 0, (int) Math.min(buf.length, left));
                        if (len < 0)
                            throw new IOException("конец потока в blob " + item.fileId);
                        item.write(buf, len);
                        left -= len;
                    }
                } finally {
                    item.cancel();
                }
                if (desk != null)
                    desk.onBlobReceived(item);
            }
            return body;
        } catch (Exception e) {
            return "Error read port";
        }
    }

    /** One text of a frame: its length in UTF-8 bytes, then the bytes. */
    public static void writeText(DataOutputStream out, String text) throws IOException {
        byte[] bytes = AppUtils.toUtf8Bytes(text == null ? "" : text);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    public static String readText(DataInputStream in) throws IOException {
        int len = in.readInt();
        if (len < 0)
            throw new IOException("длина " + len);
        byte[] bytes = new byte[len];
        in.readFully(bytes);
        return AppUtils.bytesToUtf8String(bytes);
    }
}
