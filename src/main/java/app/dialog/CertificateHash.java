/*
 * Holds a 25-byte array's hash and compares certificate data by hash first, then by byte content.
 * Subclasses supply the bytes through getCertificateBytes. Equality unwraps the other side's bytes
 * through RemoteObjects. A RemoteException during that comparison is logged and counts as not
 * equal.
 */
package app.dialog;

import android.os.RemoteException;
import android.util.Log;

import common.CertificateData;
import common.CertificateDataBase;
import common.Checks;
import wrapper.RemoteObject;
import wrapper.RemoteObjects;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

abstract class CertificateHash extends CertificateDataBase {

    private int hash;

    /**
     * The array must be exactly 25 bytes, or checkArgument rejects it. Only its Arrays.hashCode is
     * kept, so it fixes both hashCode and getHash for the object's lifetime.
     */
    protected CertificateHash(byte[] bRegion) {
        Checks.checkArgument(bRegion.length == 25);
        this.hash = Arrays.hashCode(bRegion);
    }

    /**
     * ISO-8859-1 is a charset every Java platform must support, so the catch is treated as
     * impossible and rethrown as an AssertionError.
     */
    protected static byte[] toLatin1Bytes(String str) {
        try {
            return str.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    abstract byte[] getCertificateBytes();

    @Override
    public final RemoteObject getWrappedBytes() {
        return RemoteObjects.wrap(getCertificateBytes());
    }

    @Override
    public final int getHash() {
        return hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            if (obj instanceof CertificateData) {
                try {
                    CertificateData other = (CertificateData) obj;
                    // The cheap hash check runs before the remote unwrap, so most mismatches avoid
                    // the remote call.
                    if (other.getHash() != hashCode()) {
                        return false;
                    }
                    RemoteObject wrapped = other.getWrappedBytes();
                    if (wrapped == null) {
                        return false;
                    }
                    return Arrays.equals(getCertificateBytes(), (byte[]) RemoteObjects.unwrap(wrapped));
                } catch (RemoteException e) {
                    Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.hash;
    }
}
