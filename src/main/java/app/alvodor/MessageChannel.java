package app.alvodor;

import app.desk.DeskSession;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/** Обмен сообщениями (и blob-файлами) с сервером по потоку сокета */
public class MessageChannel {
    /** Режим постоянного соединения сессии (ServerConnection) */
    public static final int defaultMode = 0;
    /** Режим одноразового соединения (запрос - ответ, AppUtils) */
    public static final int counter = 1;

    /** defaultMode or counter */
    public final int mode;

    public MessageChannel(int mode){
        this.mode = mode;
    }

    /** Writes the body and, when given, the blob file; false on an I/O error. */
    public boolean send(String body, BlobFileItem payload, DataOutputStream out, String logName){
        throw new UnsupportedOperationException("issue 6: MessageChannel.send framing");
    }

    /**
     * Blocks for one message: its text, "" after a blob was stored through the desk, or
     * "Error read port" on a read error (never null).
     */
    public String receive(DataInputStream in, String logName, DeskSession desk){
        throw new UnsupportedOperationException("issue 6: MessageChannel.receive framing");
    }
}
