/*
 * Client-side base for a binder interface: obtainRequest starts a request parcel headed by the
 * interface token, a subclass appends its arguments, and transact sends it and discards the reply.
 * The calls must run in that order, and transact recycles the data parcel, so the caller must not
 * touch it afterwards.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.binderbase;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxy implements IInterface {

  private final IBinder binder;
  private final String descriptor;

  protected BinderProxy(IBinder binder, String descriptor) {
    this.binder = binder;
    this.descriptor = descriptor;
  }

  @Override
  public IBinder asBinder() {
    return binder;
  }

  protected final Parcel obtainRequest() {
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(descriptor);
    return data;
  }

  protected final void transact(int code, Parcel data) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      // Flags 0 makes the call synchronous, so it blocks until the remote side replies.
      binder.transact(code, data, reply, 0);
      reply.readException();
    } finally {
      data.recycle();
      reply.recycle();
    }
  }
}
