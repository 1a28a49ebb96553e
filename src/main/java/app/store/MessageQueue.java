/*
 * Collects diagnostic messages while a session is active and serializes them as one list.
 * updateSession turns collection on or off from an action and sets the session id and sequence
 * that each later message copies. Calls to enqueue while collection is off are dropped. clear
 * empties the list without touching the session.
 */
package app.store;

import app.actions.ActionList;
import app.config.ValueTable;
import app.process.AppController;
import app.process.AppUtils;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class MessageQueue {
    public ArrayList<QueuedMessage> messages;
    /**
     * False after construction, so nothing is queued until updateSession receives an action with
     * skipped set.
     */
    public boolean enabled;
    public int sequence;
    public UUID sessionId;

    public MessageQueue() {
        messages = new ArrayList<>();
        enabled = false;
        sequence = 0;
        sessionId = null;
    }

    /**
     * sessionId and sequence are copied at call time, so a message keeps them even if
     * updateSession changes them later; the text suffix depends on AppController.isComOrProc().
     */
    public void enqueue(String text) {
        if (!enabled)
            return;
        QueuedMessage message = new QueuedMessage();

        message.payload = null;
        message.text = text.concat(AppController.isComOrProc() ? "(на сервере)" : "(на клиенте)");
        message.retryCount = sequence;
        message.messageId = sessionId;
        messages.add(message);
    }

    public void enqueueWithPayload(String text, ValueTable payload) {
        if (!enabled)
            return;
        QueuedMessage message = new QueuedMessage();

        message.payload = payload;
        message.text = text.concat(AppController.isComOrProc() ? "(на сервере)" : "(на клиенте)");
        message.retryCount = sequence;
        message.messageId = sessionId;
        messages.add(message);
    }

    public void clear() {
        messages.clear();
    }

    public String serialize() {
        TumlGson tumlGson = new TumlGson();
        for (int i = 0; i < messages.size(); i++)
            tumlGson.addValue(messages.get(i).serialize());
        return tumlGson.serialize();
    }

    /**
     * Disabling resets sequence to -1 and sessionId to null; enabling with seq 5 stores 5 and the
     * entity id of the action's owner.
     */
    public void updateSession(ActionList.Action action, int seq) {
        enabled = action.skipped;
        if (enabled) {
            sessionId = action.owner.entityId;
            this.sequence = seq;
        } else {
            sessionId = null;
            sequence = -1;
        }
    }

    public static class QueuedMessage {
        public UUID messageId;
        public int retryCount;
        public long createdAt;
        public String text;
        public String source;
        public ValueTable payload;

        public QueuedMessage() {
            this.messageId = null;
            this.retryCount = 0;
            // Creation time in milliseconds, taken when the message object is built.
            this.createdAt = AppUtils.nowMillis();
            this.text = "";
            this.source = "";
            this.payload = null;
        }

        public String serialize() {
            TumlGson tumlGson = new TumlGson();
            // идентификатор пакета сообщений
            tumlGson.addUuid("01", this.messageId);
            tumlGson.addInt("03", this.retryCount);
            // текст сообщения
            tumlGson.addEntry("02", this.text);
            // В миллисекундах
            tumlGson.addLong("C1", this.createdAt);

            // табличная часть пишется, только если задана
            if (this.payload != null)
                tumlGson.addEntry("88", this.payload.serialize());

            // source is always written, even when empty, while the table above is written only
            // when it is set.
            tumlGson.addEntry("FB", this.source);
            return tumlGson.serialize();
        }
    }
}
