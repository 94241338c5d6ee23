/*
 * Server-side base for a binder interface that registers itself under a descriptor and hands each
 * incoming call to dispatchTransaction, which subclasses override.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.binderbase;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStub extends Binder implements IInterface {

  private static RemoteListener listener;

  protected BinderStub(String descriptor) {
    attachInterface(this, descriptor);
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {

    boolean result = false;
    // Codes above 0x00FFFFFF lie past the last user call code and go to Binder's own handling;
    // lower codes must carry the matching interface token, or enforceInterface throws
    // SecurityException.
    if (code > 0x00FFFFFF) {
      result = super.onTransact(code, data, reply, flags);
    } else {
      data.enforceInterface(getInterfaceDescriptor());
    }

    if (result) {
      return true;
    }
    // Reached for user codes and for system codes Binder left unhandled; returning false reports
    // the code as unknown.
    return dispatchTransaction(code, data, reply, flags);
  }

  protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    return false;
  }

  @Override
  public IBinder asBinder() {
    return this;
  }
}
