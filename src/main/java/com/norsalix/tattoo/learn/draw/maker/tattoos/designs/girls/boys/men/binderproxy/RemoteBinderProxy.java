/*
 * Client-side base for a binder interface: obtainRequest writes the interface token, a subclass
 * adds arguments, then transact sends and drops the reply, or transactForReply sends and hands the
 * reply back. Both send calls recycle the data parcel, so it must not be reused.
 */
package com.norsalix.tattoo.learn.draw.maker.tattoos.designs.girls.boys.men.binderproxy;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteBinderProxy implements IInterface {

  private final IBinder binder;
  private final String descriptor;

  protected RemoteBinderProxy(IBinder binder, String descriptor) {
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

  /**
   * The returned reply still holds the results, and the caller reads it and must recycle it. If a
   * RuntimeException is thrown, such as one rethrown by readException, the reply is recycled
   * before the exception propagates.
   */
  protected final Parcel transactForReply(int code, Parcel data)
      throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      binder.transact(code, data, reply, 0);
      reply.readException();
      return reply;
    } catch (RuntimeException e) {
      reply.recycle();
      throw e;
    } finally {
      data.recycle();
    }
  }

  protected final void transact(int code, Parcel data) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      binder.transact(code, data, reply, 0);
      reply.readException();
    } finally {
      data.recycle();
      reply.recycle();
    }
  }
}
