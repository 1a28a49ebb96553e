/*
 * Holds a named feature with a long version and a legacy int version, compares and hashes it by
 * name plus effective version, and writes it into a Parcel as numbered fields. Reading back goes
 * through ParcelableCreator.
 */
package app.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RecentlyNonNull;

import app.common.ObjectUtil;
import app.parcel.ParcelWriter;
import app.parcel.ParcelableBase;

public class Feature extends ParcelableBase
{
    @RecentlyNonNull
    public static final Parcelable.Creator<Feature> CREATOR;
    private final String name;
    @Deprecated
    private final int legacyVersion;
    private final long version;

    public Feature(@RecentlyNonNull String name, @RecentlyNonNull int legacyVersion, @RecentlyNonNull long version)
    {
        this.name = name;
        this.legacyVersion = legacyVersion;
        this.version = version;
    }

    @RecentlyNonNull
    public String getName()
    {
        return this.name;
    }

    @RecentlyNonNull
    public long getVersion()
    {
        // -1 marks an unset long version, so the legacy value is used; e.g. legacyVersion 7 with
        // version -1 gives 7.
        return this.version == -1L ? this.legacyVersion : version;
    }

    @RecentlyNonNull
    public boolean equals(Object other)
    {
        if (other instanceof Feature)
        {
            Feature feature = (Feature) other;
            // Names match when both are null or equal; versions are compared after the legacy
            // fallback, so ("n", 7, -1) equals ("n", 0, 7).
            return (this.getName() != null && this.getName().equals(feature.getName()) || this.getName() == null && feature.getName() == null) && this.getVersion() == feature.getVersion();
        }
        return false;
    }

    @RecentlyNonNull
    public int hashCode()
    {
        return ObjectUtil.hashCodeOf(this.getName(), getVersion());
    }

    @RecentlyNonNull
    public String toString()
    {
        return ObjectUtil.describe(this).add("name", getName()).add("version", getVersion()).toString();
    }

    public void writeToParcel(@RecentlyNonNull Parcel dest, @RecentlyNonNull int flags)
    {
        // Field ids 1 to 3 must match what the reader expects; field 3 holds the effective
        // version, not the raw long, and finishObject closes the object at the position
        // beginObject returned.
        int position = ParcelWriter.beginObject(dest);
        ParcelWriter.writeString(dest, 1, this.getName(), false);
        ParcelWriter.writeInt(dest, 2, this.legacyVersion);
        ParcelWriter.writeLong(dest, 3, this.getVersion());
        ParcelWriter.finishObject(dest, position);
    }

    static
    {
        CREATOR = new ParcelableCreator();
    }
}
