/*
 * Bundles one table and its record list with a uuid and bookkeeping fields. It loads them from and
 * writes them to a TumlGson packet: uuid under "03", table under "C3", records under "27" and
 * modified time under "DD".
 */
package app.store4;

import app.process.AppController;
import app.process.AppUtils;
import datapacket.TumlGson;
import java.util.UUID;

public class TableState {
    public UUID uuid;
    public Table table;
    public long stamp; // размер данных (фиксируем при загрузке и каждой сериализации)
    public long modified; // метка времени
    public long loaded; // метка времени
    public boolean dirty;
    public long version;
    public boolean locked;
    public RecordList records;

    public TableState(UUID uuid, String gs, TableKey key) {
        this.uuid = uuid;
        this.records = new RecordList();
this.table = new Table(key);
stamp = 0;
modified = AppUtils.nowMillis();
loaded = modified;

dirty = false;
locked = false;
version = 0;
// An empty packet leaves a fresh state whose modified and loaded times are both the creation time.
if (!gs.isEmpty()) load(gs);
    }

    private void load(String gs) {
        TumlGson gs1 = new TumlGson();
        gs1.parse(gs);

        uuid = gs1.getGuidDef("03", uuid); // uuid из пакета или оставить переданный

        String value = gs1.take("C3"); // table данные
        // In Android mode, table text whose AppUtils.stringLength exceeds 30,000,000 is only
        // logged, not loaded, leaving the table empty while the records still load.
        int bytes =  AppUtils.stringLength(value);
        if (bytes > 30_000_000
                && AppController.isAndroidMode()) {
            String text = "Пришла таблица" + uuid + " размером " + AppUtils.stringLength(value);
            AppController.log(text);
        } else {
            table.load(value);
        }

        String records = gs1.take("27");
        this.records.load(records);

        this.modified = gs1.getLong("DD");

        // stamp becomes the length of the whole incoming packet.
        int len = AppUtils.stringLength(gs);
        this.stamp = AppUtils.toLong(len);
    }

    public boolean isEmpty(){
    return records.records.size() == 0
            && table.rowCount() == 0;
    }

    public String serialize(){
        TumlGson gs = new TumlGson();
        gs.addUuid("03", this.uuid);
        gs.addEntry("C3", this.table.serialize());
        gs.addEntry("27", this.records.serialize());
        gs.addLong("DD", this.modified);

        String result = gs.serialize();

        // Recorded on each serialize, so stamp tracks the latest written size.
        this.stamp = AppUtils.toLong(AppUtils.stringLength(result));

        return result;
    }
}
