package app.parcel;

import android.os.Parcelable;

/** Base of the objects written into a parcel as id-tagged fields. */
public abstract class ParcelableBase implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }
}
