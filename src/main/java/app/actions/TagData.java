package app.actions;

import java.util.UUID;

import app.store3.NodeStore;
import datapacket.TumlGson;

// Информация о тегинфо
public class TagData {
    /**
     * Null ids and -1 indices are the unset state; both constructors and reset restore exactly
     * these values.
     */
    public UUID id = null;
    public UUID typeId = null;
    public UUID extId = null;
    public int groupIndex = -1;
    public int typeIndex = -1;
    public int processIndex = -1;

    public TagData() {
        id = null;
        typeId = null;
        extId = null;
        groupIndex = -1;
        typeIndex = -1;
        processIndex = -1;
    }

    public TagData(UUID id, UUID typeId) {
        this.id = id;
        this.typeId = typeId;
        this.extId = null;
        groupIndex = -1;
        typeIndex = -1;
        processIndex = -1;
    }

    /**
     * Copies all six fields, indices included; UUID is immutable, so the shared references cannot
     * change under either object.
     */
    public void copyFrom(TagData source) {
        id = source.id;
        typeId = source.typeId;
        extId = source.extId;
        processIndex = source.processIndex;
        typeIndex = source.typeIndex;
        groupIndex = source.groupIndex;
    }

    public void reset() {
        id = null;
        typeId = null;
        extId = null;
        groupIndex = -1;
        typeIndex = -1;
        processIndex = -1;
    }

    public String describe(NodeStore store) {
        String prefix = (store == null ?
                " 'ID=".concat(String.valueOf(id)).concat(" prTypeID=").concat(String.valueOf(typeId))
                : " '".concat(store.getName(typeId)).concat("(ID=").concat(String.valueOf(id)));
        String suffix = (store == null ? "'" : ")'");
        return prefix.concat(suffix);
    }

    /**
     * An empty string clears the three ids but leaves the indices as they were. The keys must
     * match those written by serialize.
     */
    public void parseFrom(String ser) {
        if (!ser.isEmpty()) {
            TumlGson sd = new TumlGson();
            sd.parse(ser);
            id = sd.getGuid("01");
            typeId = sd.getGuid("90");
            extId = sd.getGuid("8A");
        } else {
            extId = null;
            id = null;
            typeId = null;
        }
    }

    /**
     * Writes only the three ids under keys 01, 90 and 8A; the indices are not written, so
     * parseFrom keeps the receiver's own indices.
     */
    public String serialize() {
        TumlGson sd = new TumlGson();
        sd.addUuid("01", id);
        sd.addUuid("90", typeId);
        sd.addUuid("8A", extId);
        return sd.serialize();
    }

    /**
     * Equal when id and typeId both match, with null matching only null; extId and the indices
     * are not compared.
     */
    public boolean sameAs(TagData other) {
        if (other == null) {
            return false;
        }
        if ((id != null && other.id != null && id.equals(other.id)) || (id == null && other.id == null)) {
            return (typeId != null && other.typeId != null && typeId.equals(other.typeId)) || (typeId == null && other.typeId == null);
        }
        return false;

    }

}
