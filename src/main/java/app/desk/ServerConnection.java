/*
 * Keeps one socket link to a server for a desk session. The thread's run loop reads and dispatches
 * incoming packets and reconnects when input is missing or a read fails, while a separate timer
 * thread drains the send queue about once a second. sendPending saves the queue to file and sends
 * each pending item in order. For put items with a guid, it waits until setSessionId supplies that
 * guid before marking the item done. The stopped flag ends both threads, and shutdown also closes
 * the socket so a blocked read returns.
 */
package app.desk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import app.alvodor.MessageChannel;
import app.alvodor.PeerAddress;
import app.alvodor.RetryTimer;
import app.process.AppController;
import app.process.AppUtils;

/** Соединение с сервером */
public class ServerConnection
        extends Thread {
    /** Таймер отправки */
    private Timer timer;
    /** Сокет */
    private Socket socket;
    /** Адрес */
    private InetSocketAddress address;
    /** Настройки сервера */
    public final PeerAddress settings;
    /** Входной поток */
    private DataInputStream input;
    /** Выходной поток */
    private DataOutputStream output;
    /** Состояние Online/Offline */
    public boolean connected;
    /** Флаг остановки потока */
    private volatile boolean stopped;
    /** Очередь отправки */
    public final StackToServerCache sendQueue;
    /**
     * The owning desk session, used for packet handling, pending blob and step sends, sync packets
     * and the status view.
     */
    private final DeskSession app;
    /** Обмен пакетами с сервером */
    private final MessageChannel channel;
    /** Состояние связи */
    private final RetryTimer retryTimer;
    /** Идентификатор, полученный от сервера */
    private volatile UUID sessionId;

    /**
     * Reschedules itself one second after each run finishes, so sends never overlap and a slow
     * send delays the next. Once shutdown is called the next run cancels the timer, whose thread
     * then ends.
     */
    private class SendTask extends TimerTask {
        @Override
        public void run() {
            if (!stopped) {
                sendPending();
                timer.schedule(new SendTask(), 1000L);
            } else
                timer.cancel();
        }
    }

    public ServerConnection(DeskSession application, PeerAddress settings,
            String sq, String thrname) {
        super();
        setName(thrname);
        connected = false;
        stopped = false;
        app = application;
        channel = new MessageChannel(MessageChannel.SESSION_MODE);
        retryTimer = new RetryTimer(app.projectState.company.label("", " (" + settings.toLabel() + ")"));
        socket = null;
        // The send queue is built from the retry timer's address label and sq.
        sendQueue = new StackToServerCache(retryTimer.address,sq);
        timer = new Timer("TimerSendPack." + thrname);
        // The first send pass runs one second after construction; the reading thread starts only
        // when start is called.
        timer.schedule(new SendTask(), 1000);
        this.settings = settings;
    }

    /**
     * Reuses the address and any existing socket. On failure the socket is closed and dropped so
     * the next attempt creates a new one, and the input with it, so that run waits 10 s before
     * that attempt; the lost-connection message is logged only when the connection had been up.
     */
    private void connect() {
        try {
            if (address == null)
                address = new InetSocketAddress(settings.getHost(),
                        settings.getPort());
            if (socket == null)
                socket = new Socket();
            // Connects with a 5000 ms timeout; a failure throws into the catch block below.
            socket.connect(address, 5000);
            if (socket.isConnected()) {
                input = new DataInputStream(socket.getInputStream());
                output = new DataOutputStream(socket.getOutputStream());
                // Enabling the retry timer lets sendPending send queue items; while it is
                // disabled, items stay pending.
                retryTimer.enabled = true;
                AppController.log("Соединились с сервером "
                        .concat(settings.toLabel()));
                connected = true;
            }
        } catch (Exception ex) {
            if (connected)
                AppController.log(retryTimer.address.concat(" нет связи с сервером"));
            connected = false;
            closeSocket();
            socket = null;
            input = null;
        }
        // Runs after both success and failure: when the context is enabled, its tasks are paused.
        if (app.context.isEnabled())
            app.context.pauseTasks();
    }

    public void setSessionId(UUID sessionId) {
        this.sessionId = sessionId;
    }

    /** Возвращает кол-во заданий для отравки на сервер */
    public int getQueueSize() {
        return sendQueue.count;
    }

    /** Пытается отправить на сервер все зависшие данные */
    public void sendPending() {
        boolean stop = true;
        try {
            // The queue is saved before any send, and saved again at the end whenever sending
            // stops early or fails.
            sendQueue.saveToFile();
            app.sendPendingBlobs();
            app.sendSteps();
            stop = false;
            // Items are sent strictly in order; the first one that cannot be sent or confirmed
            // ends the pass, leaving later items for the next timer run.
            for (int si = 0; si < sendQueue.items.size(); si++) {
                var item = sendQueue.items.get(si);
                if (item.pending) {
                    // A missing, unconnected or closed socket, or a disabled retry timer, leaves
                    // this item and the rest pending.
                    if (socket == null || !socket.isConnected()
                            || !retryTimer.enabled || socket.isClosed()) {
                        stop = true;
                        break;
                    }
                    // sessionId is cleared before each send, so a confirmation left from an
                    // earlier item cannot match this one.
                    sessionId = null;
                    boolean res = channel
                            .send(item.body, item.payload, output, retryTimer.address);
                    if (res) {
                        item.log(retryTimer.address);
                        if (item.isPut() && item.guid != null) {
                            var checkPoint = AppUtils.nowMillis();
                            // Ждем подтверждения от сервера до таймаута
                            res = false;
                            // Checks every 300 ms whether the confirmed id equals the item's guid;
                            // the wait ends as a timeout once sleepAndReport returns true for its
                            // limit counted from checkPoint.
                            do {
                                if (item.guid.equals(sessionId)) {
                                    res = true;
                                    break;
                                }
                            } while (!AppUtils.sleepAndReport(300,
                                    retryTimer.address
                                            .concat(" вышли по таймауту при отправке на сервер"),
                                    10, checkPoint));
                            if (!res) {
                                stop = true;
                                break;
                            }
                        }
                    } else {
                        stop = true;
                        break;
                    }
                    // Reached only for an item that was sent and, if it is a put item with a guid,
                    // confirmed; count drops by one and the queue is flagged dirty.
                    item.pending = false;
                    sendQueue.count--;
                    sendQueue.dirty = true;
                    // Shows the zero-based index: the first of five items reads 0 of 5.
                    app.context.view.showStatus("Отправка  "
                            .concat(String.valueOf(si).concat(" из ".concat(String.valueOf(sendQueue.items.size())))), 1);
                }
            }
            if (!stop) {
                // Once count reaches 0, the list is emptied and the queue cleared; while count is
                // above 0, sent items stay in the list with pending false.
                if (sendQueue.items.size() > 0 && sendQueue.count == 0) {
                    sendQueue.items.clear();
                    sendQueue.clear();
                }
                // A sync packet goes out only when the retry timer asks for it and the socket is
                // usable; on success lastAttempt becomes now and lastSuccess becomes 0.
                if (retryTimer.shouldRetry(app)) {
                    if (socket != null && socket.isConnected()
                            && retryTimer.enabled && !socket.isClosed()) {
                        String syncPack = app.buildSyncPacket();
                        if (channel.send(syncPack, null, output, retryTimer.address)) {
                            retryTimer.lastAttempt = AppUtils.nowMillis();
                            retryTimer.lastSuccess = 0;
                        }
                    }
                }
            }
            var view = app.context.view;
            if (view != null)
                view.showStatus("", 1);
        } catch (Exception ex) {
            stop = true;
            AppUtils.logException(ex);
        }
        // Saved after an early stop or an exception, so the file keeps the items still pending.
        if (stop) {
            sendQueue.saveToFile();
        }
    }

    public void setPaused(boolean value) {
        if (value) {
            // true marks the retry timer pending; false records activity on it.
            retryTimer.markPending();
        } else {
            retryTimer.markActivity();
        }
    }

    /** Stops the send timer and the reading thread: the socket is closed, so a blocked read ends. */
    public void shutdown() {
        // stopped is set first so that the run loop and the next SendTask see it; closing the
        // socket then unblocks a read in progress.
        stopped = true;
        closeSocket();
    }

    private void closeSocket() {
        try {
            if (socket != null)
                socket.close();
        } catch (Exception ex) {
            AppUtils.logException(ex);
        }
    }

    @Override
    public void run() {
        // Each pass either reads one message or, with no input, sleeps 10 s and then tries to
        // connect.
        while (!stopped) {
            try {
                String message;
                if (input != null) {
                    message = channel.receive(input, retryTimer.address, app);
                    // A read returning the text "Error read port", or input having become null,
                    // falls through to a reconnect attempt.
                    if ((input != null) && !message.equals("Error read port"))
                    {
                        // Empty messages are skipped, and a handler exception is logged without
                        // ending the loop; only a packet that the session handles counts as a
                        // success on the retry timer.
                        if (!message.isEmpty()) {
                            try {
                                if (app.handlePacket(message))
                                    retryTimer.markSuccess();
                            } catch (Exception ex) {
                                AppUtils.logException(ex);
                            }
                        }
                        // After a message is handled, the loop reads again at once without
                        // reconnecting.
                        continue;
                    }
                } else
                    AppUtils.sleepAndReport(10000, "поток чтения", 0, 0);
                // connect reuses a kept socket; if that attempt fails, it drops the socket and
                // input, so the next pass waits 10 s first.
                if (!stopped)
                    connect();
            } catch (Exception ex) {
                // Exceptions are printed and logged, and the loop goes on until stopped is set.
                AppUtils.printLine(
                        retryTimer.address.concat(" Ошибка при получении сообщения."));
                AppUtils.logException(ex);
            }
        }
    }
}
