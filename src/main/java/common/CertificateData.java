package common;

import android.os.RemoteException;

import wrapper.RemoteObject;

/** A certificate that can be compared by its hash and its wrapped bytes. */
public interface CertificateData {
    int getHash() throws RemoteException;

    RemoteObject getWrappedBytes() throws RemoteException;
}
