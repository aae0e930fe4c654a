/*
 * A Binder stub and proxy for ClearService. The service process subclasses the stub; onTransact
 * reads each request by its transaction code and calls the abstract method. asInterface gives
 * clients the local object in the same process, or otherwise a Proxy that writes the same fields
 * in the same order.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder 端的 ClearService：服务进程继承它，客户端用 asInterface 取得代理
 */
public abstract class ClearServiceStub extends Binder implements ClearService {
	/**
	 * The proxy writes this interface token and onTransact checks it with enforceInterface, so
	 * both sides must use the same string.
	 */
	static final String DESCRIPTOR = "com.qihoo360.mobilesafe.opti.dex.ClearService";
	/**
	 * Codes are offsets from FIRST_CALL_TRANSACTION; inserting one shifts every later code, and
	 * both sides must agree on them.
	 */
	static final int TRANSACTION_add = IBinder.FIRST_CALL_TRANSACTION;
	static final int TRANSACTION_remove = IBinder.FIRST_CALL_TRANSACTION + 1;
	static final int TRANSACTION_canAccess = IBinder.FIRST_CALL_TRANSACTION + 2;
	static final int TRANSACTION_deletePath = IBinder.FIRST_CALL_TRANSACTION + 3;
	static final int TRANSACTION_scan = IBinder.FIRST_CALL_TRANSACTION + 4;
	static final int TRANSACTION_clear = IBinder.FIRST_CALL_TRANSACTION + 5;

	public ClearServiceStub() {
		// Registering here lets queryLocalInterface find this object in its own process.
		attachInterface(this, DESCRIPTOR);
	}

	/** binder 为 null 时返回 null */
	public static ClearService asInterface(IBinder binder) {
		if (binder == null) {
			return null;
		}
		IInterface local = binder.queryLocalInterface(DESCRIPTOR);
		// In-process callers get the object itself, so no parceling happens.
		if (local instanceof ClearService) {
			return (ClearService) local;
		}
		return new Proxy(binder);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		// Answered without enforceInterface, as Binder expects for descriptor queries.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_add:
			data.enforceInterface(DESCRIPTOR);
			add(data.readString());
			reply.writeNoException();
			return true;
		case TRANSACTION_remove:
			data.enforceInterface(DESCRIPTOR);
			remove(data.readString());
			reply.writeNoException();
			return true;
		case TRANSACTION_canAccess:
			data.enforceInterface(DESCRIPTOR);
			boolean access = canAccess(data.readString());
			reply.writeNoException();
			// Booleans travel as an int, 1 or 0; the proxy treats any nonzero value as true.
			reply.writeInt(access ? 1 : 0);
			return true;
		case TRANSACTION_deletePath:
			data.enforceInterface(DESCRIPTOR);
			boolean deleted = deletePath(data.readString());
			reply.writeNoException();
			reply.writeInt(deleted ? 1 : 0);
			return true;
		case TRANSACTION_scan:
			data.enforceInterface(DESCRIPTOR);
			int scanCode = data.readInt();
			// Bundles are read with this class's loader so their values unparcel in the service.
			Bundle result = scan(scanCode, data.readBundle(getClass().getClassLoader()));
			reply.writeNoException();
			// A null result, such as scan on a missing directory, is written as a null bundle, and
			// the proxy reads it back as null.
			reply.writeBundle(result);
			return true;
		case TRANSACTION_clear:
			data.enforceInterface(DESCRIPTOR);
			int clearCode = data.readInt();
			clear(clearCode, data.readBundle(getClass().getClassLoader()));
			reply.writeNoException();
			return true;
		}
		// Unknown codes fall through to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}

	private static class Proxy implements ClearService {
		private final IBinder remote;

		Proxy(IBinder remote) {
			this.remote = remote;
		}

		@Override
		public IBinder asBinder() {
			return remote;
		}

		/**
		 * A blocking transact; readException rethrows an exception the service reported. The
		 * request parcel is always recycled. On success the caller owns the reply and must recycle
		 * it.
		 */
		private Parcel call(int code, Parcel data) throws RemoteException {
			Parcel reply = Parcel.obtain();
			try {
				remote.transact(code, data, reply, 0);
				reply.readException();
			} catch (RemoteException e) {
				reply.recycle();
				throw e;
			} catch (RuntimeException e) {
				reply.recycle();
				throw e;
			} finally {
				data.recycle();
			}
			return reply;
		}

		/**
		 * The token comes first, then the argument, in the order onTransact reads them.
		 */
		private static Parcel request(String arg) {
			Parcel data = Parcel.obtain();
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(arg);
			return data;
		}

		private static Parcel request(int code, Bundle args) {
			Parcel data = Parcel.obtain();
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(code);
			data.writeBundle(args);
			return data;
		}

		@Override
		public void add(String client) throws RemoteException {
			// Nothing is read from the reply, so it is recycled at once.
			call(TRANSACTION_add, request(client)).recycle();
		}

		@Override
		public void remove(String client) throws RemoteException {
			call(TRANSACTION_remove, request(client)).recycle();
		}

		@Override
		public boolean canAccess(String path) throws RemoteException {
			Parcel reply = call(TRANSACTION_canAccess, request(path));
			// Read only after call has checked for a remote exception.
			boolean result = reply.readInt() != 0;
			reply.recycle();
			return result;
		}

		@Override
		public boolean deletePath(String path) throws RemoteException {
			Parcel reply = call(TRANSACTION_deletePath, request(path));
			boolean result = reply.readInt() != 0;
			reply.recycle();
			return result;
		}

		@Override
		public Bundle scan(int code, Bundle args) throws RemoteException {
			Parcel reply = call(TRANSACTION_scan, request(code, args));
			// Returns null when the service wrote a null bundle.
			Bundle result = reply.readBundle(ClearServiceStub.class.getClassLoader());
			reply.recycle();
			return result;
		}

		@Override
		public void clear(int code, Bundle args) throws RemoteException {
			call(TRANSACTION_clear, request(code, args)).recycle();
		}
	}
}
