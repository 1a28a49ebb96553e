/*
 * Builds a Feature from a parcel written as a header plus tagged fields. Field 1 gives the string,
 * field 2 the int and field 3 the long. Unknown ids are skipped, so newer writers stay readable.
 * Absent fields keep their defaults: null, 0 and -1.
 */
package app.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelReader;

public final class ParcelableCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned position marks the end of this object's data, and the loop reads fields
        // until it is reached.
        int end = ParcelReader.readHeader(parcel);
        String str = null;
        long j = -1;
        int i = 0;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                case 1:
                    str = ParcelReader.readString(parcel, header);
                    break;
                case 2:
                    i = ParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    j = ParcelReader.readLong(parcel, header);
                    break;
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
            }
        }
        // This confirms the read stopped exactly at the header's end position.
        ParcelReader.ensureAtEnd(parcel, end);
        // The values are passed to the Feature constructor as string, int, then long.
        return new Feature(str, i, j);
    }

    @Override
    public final Object[] newArray(int i) {
        return new Feature[i];
    }
}
