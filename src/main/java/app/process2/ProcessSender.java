package app.process2;

import app.alvodor.BlobRequest;
import app.alvodor.PeerAddress;
import app.process.AppController;
import app.process.AppUtils;
import app.sync2.SyncSession;
import progress.tracking.ActivityCounters;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Background sender of the session's notices (the phone of a user who just became a participant
 * of a process) to the account's server; used by the com and proc servers only.
 */
public class ProcessSender {

    /** Request command of a participant notice; the phone goes in the payload. */
    public static final int NOTICE_STATUS = 61;

    private final SyncSession session;
    private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
    private Thread worker = null;

    public ProcessSender(SyncSession session) {
        this.session = session;
    }

    /** Queues the text; the sending thread is started with the first one. Empty text is dropped. */
    public synchronized void enqueueSend(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        queue.add(text);
        if (worker == null) {
            worker = new Thread(this::sendLoop);
            worker.setName("ProcessSender");
            worker.setDaemon(true);
            worker.start();
        }
    }

    private void sendLoop() {
        while (true) {
            String text;
            try {
                text = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            ActivityCounters counters = session.exchangeBuffer;
            if (counters != null) counters.incrementSms();
            try {
                send(text);
            } finally {
                if (counters != null) counters.decrementSms();
            }
        }
    }

    private void send(String text) {
        PeerAddress peer = session.clock != null ? session.clock.firstReady() : null;
        if (peer == null) {
            AppController.log("ProcessSender: нет адреса сервера, не отправлено: " + text);
            return;
        }
        BlobRequest request = new BlobRequest();
        request.command = NOTICE_STATUS;
        request.userId = session.clock.id;
        request.payload = text;
        if (!AppUtils.sendRequest(peer, request.toStateString())) {
            AppController.log("ProcessSender: не отправлено " + text);
        }
    }
}
