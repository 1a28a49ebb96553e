package app.parcel;

import android.os.Parcel;

/**
 * Writes an object as id-tagged fields: the object header (id 20293) and each field header hold the id
 * in the low 16 bits and 0xffff in the high ones, followed by the size in bytes; parcel.ParcelReader reads it.
 */
public final class ParcelWriter {
    public static final int OBJECT_HEADER = 20293;

    private ParcelWriter() {
    }

    /** Starts an object; returns the position to give to finishObject. */
    public static int beginObject(Parcel parcel) {
        return beginField(parcel, OBJECT_HEADER);
    }

    public static void finishObject(Parcel parcel, int position) {
        finishField(parcel, position);
    }

    public static void writeInt(Parcel parcel, int id, int value) {
        int position = beginField(parcel, id);
        parcel.writeInt(value);
        finishField(parcel, position);
    }

    public static void writeLong(Parcel parcel, int id, long value) {
        int position = beginField(parcel, id);
        parcel.writeLong(value);
        finishField(parcel, position);
    }

    /** A null value is written as an empty field when writeNull is set, else left out. */
    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null) {
            if (writeNull) {
                finishField(parcel, beginField(parcel, id));
            }
            return;
        }
        int position = beginField(parcel, id);
        parcel.writeString(value);
        finishField(parcel, position);
    }

    private static int beginField(Parcel parcel, int id) {
        parcel.writeInt(0xffff0000 | id);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private static void finishField(Parcel parcel, int position) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(position - 4);
        parcel.writeInt(end - position);
        parcel.setDataPosition(end);
    }
}
