/*
 * Keeps a list of requests queued for the server and mirrors it in an encrypted file under the
 * device directory. The constructor reads any earlier file, add appends a request and marks the
 * cache dirty, and saveToFile writes the pending requests back. Each request is a RequestItem
 * whose serialize and parse use matching keys, so saved entries round-trip.
 */
package app.desk;

import app.alvodor.BlobFileItem;
import app.process.AppController;
import app.process.AppUtils;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class StackToServerCache {

    /**
     * Raised once per item loaded or added and reset to zero by clear, which leaves the items list
     * as it is.
     */
    public int count = 0;
    /**
     * Set by add and cleared by saveToFile, so saving writes the file only after new requests have
     * arrived.
     */
    public boolean dirty = false;
    public final ArrayList<RequestItem> items = new ArrayList<>();

    /**
     * Empty when deviceDir is empty, which turns off both loading and saving; deviceDir "/data"
     * with dataName "orders" gives "/data/StackToServer_orders".
     */
    private final String filePath;

    public StackToServerCache(String dataName, String deviceDir) {
        filePath = deviceDir.isEmpty() ? "" : deviceDir.concat("/").concat("StackToServer_").concat(dataName);
        // Loading here means requests saved in an earlier run are already in items before any add
        // call.
        loadFromFile();
    }

    private void loadFromFile() {
        // если путь пустой то не читаем файл
        if (!this.filePath.isEmpty()) {
            try {
                String pkg = AppUtils.readFileText(this.filePath,
                        "<CACHE_FILE_PASSWORD>", true);
                if (!pkg.isEmpty()) {
                    TumlGson tuml = new TumlGson();
                    tuml.parse(pkg);

                    // список записей лежит в поле "27" того же пакета
                    tuml.parse(tuml.take("27"));
                    // Each value is one RequestItem string produced by RequestItem.serialize.
                    for (String itemStr : tuml.values) {
                        RequestItem itm = new RequestItem(itemStr);
                        this.items.add(itm);
                        count++;
                    }
                }

            } catch (Exception ex) {
                // Items parsed before the failure stay in the list and in count.
                AppController.log(this.filePath.concat("ошибка загрузку кеша в LoadStackFromFile:"));
                AppUtils.logException(ex);
            }
            if (this.items.size() > 0)
                AppController.log("Загрузили из кеша данные для отправки на сервер из ".concat(this.filePath)
                        .concat(" Кол ".concat(String.valueOf(this.items.size()))));
        }
    }

    public void add(UUID guid, String body, BlobFileItem blobItem, int method, int id) {
        RequestItem itm = new RequestItem(guid, body, blobItem, method, id);
        this.items.add(itm);
        this.dirty = true;
        this.count++;
    }

    public void clear() {
        AppUtils.deleteFileIfExists(this.filePath);
        this.count = 0;
    }

    public void saveToFile() {
        // сохраняем даные только когда есть отметка и есть даные в массиве
        if (this.dirty && this.items.size() > 0) {
            int i = 0;
            // сбросили отметку об изменении данных
            this.dirty = false;
            // если путь пустой то не сохраняем файл
            if (!this.filePath.isEmpty()) {
                try {
                    AppController.log("Сохраняем в кеш данных для отправки ".concat(String.valueOf(this.items.size())));
                    TumlGson requests = new TumlGson();
                    // сохраняем те данный которые попали в список на отправку
                    for (; i < this.items.size(); i++) {
                        // Only items still marked pending are written, so the file may hold fewer
                        // entries than items.
                        if (this.items.get(i).pending) {
                            requests.addValue(this.items.get(i).serialize());
                        }
                    }
                    // With no pending items no file is written, and any earlier file is left
                    // unchanged.
                    if (requests.values.size() > 0) {
                        // The list is nested under key "27" of the same object, which is the
                        // layout loadFromFile reads back.
                        requests.addEntry("27", requests.serialize());
                        AppUtils.saveFileTo(requests.serialize(), this.filePath,
                                "<CACHE_FILE_PASSWORD>");
                    }
                } catch (Exception ex) {
                    AppController.log(this.filePath.concat(" SaveStackToFile:"));
                    AppUtils.logException(ex);
                }
            }
        }
    }


    /**
     * One queued request: its id, body, method code, sequence number and optional blob, storable
     * as a keyed string.
     */
    static public class RequestItem {
        public UUID guid = null;
        public BlobFileItem payload = null;
        private int sequence = 0;
        public String body = "";
        private int method = 0;
        public boolean pending = true;

        /**
         * Rebuilds an item from a string made by serialize; pending starts true.
         */
        public RequestItem(String serialized) {
            parse(serialized);
        }

        public RequestItem(UUID guid, String body, BlobFileItem blob, int method, int id) {
            this.sequence = id;
            this.guid = guid;
            this.body = body;
            this.payload = blob;
            this.method = method;
            this.pending = true;
        }

        private void parse(String serialized) {
            TumlGson tuml = new TumlGson();
            tuml.parse(serialized);
            this.guid = tuml.getGuid("01");
            this.body = tuml.take("27");
            this.method = tuml.getInt("03");
            this.sequence = tuml.getInt("13");
            // An absent or empty "DA" entry means the request had no blob, so payload stays null.
            String payloadText = tuml.take("DA");
            if (payloadText.isEmpty())
                this.payload = null;
            else
                (this.payload = new BlobFileItem()).parse(payloadText);
        }

        /**
         * Method code 3 is the one log labels as PUT.
         */
        public boolean isPut() {
            return this.method == 3;
        }

        public String serialize() {
            TumlGson tuml = new TumlGson();
            tuml.addUuid("01", this.guid);
            tuml.addEntry("27", this.body);
            tuml.addInt("03", this.method);
            tuml.addInt("13", this.sequence);

            // The blob is only written when present, matching the empty check in parse.
            if (this.payload != null)
                tuml.addEntry("DA", this.payload.toSerialized(true));
            return tuml.serialize();
        }

        public void log(String msg) {
            // Kept for method codes outside 1 to 4.
            String methodText = "__________";
            switch (this.method) {
                case 1:
                    methodText = "___GET___";
                    break;
                case 2:
                    methodText = "___POST___";
                    break;
                case 3:
                    methodText = "___PUT___";
                    break;
                case 4:
                    methodText = "___BLOB___";
                    break;
            }
            // For method 2 and sequence 7 this logs msg followed by "___POST___7".
            AppController.log(msg.concat(methodText.concat(String.valueOf(this.sequence))));
        }

    }
}
