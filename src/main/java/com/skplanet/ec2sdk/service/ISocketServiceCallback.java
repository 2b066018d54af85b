/*
 * Carries onMessage calls across processes over Binder. asInterface hands back the local object
 * when the binder lives in this process, otherwise wraps it in Proxy. Proxy writes the descriptor
 * token and both strings into a one-way transaction, and Stub.onTransact checks the token, reads
 * the strings in the same order and calls onMessage.
 */
package com.skplanet.ec2sdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISocketServiceCallback extends IInterface {

	/** Local-side IPC implementation stub class. */
	public static	abstract class Stub extends Binder implements
			ISocketServiceCallback {
		private static final java.lang.String DESCRIPTOR = "com.skplanet.ec2sdk.service.ISocketServiceCallback";

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an ISocketServiceCallback interface, generating a proxy
		 * if needed.
		 */
		public static ISocketServiceCallback asInterface(IBinder obj) {
			// A null binder yields null rather than a proxy.
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ISocketServiceCallback))) {
				return ((ISocketServiceCallback) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onMessage: {
				// Throws if the caller did not write this interface's token, as Proxy does with
				// writeInterfaceToken.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				// The read order must match Proxy's write order: protocal first, then msg.
				_arg0 = data.readString();
				java.lang.String _arg1;
				_arg1 = data.readString();
				this.onMessage(_arg0, _arg1);
				return true;
			}
			}
			// Unrecognised codes fall through to the Binder default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISocketServiceCallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void onMessage(String protocal, java.lang.String msg)
				throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(protocal);
					_data.writeString(msg);
					// With FLAG_ONEWAY and a null reply, the call returns without waiting for the
					// receiver to run onMessage.
					mRemote.transact(Stub.TRANSACTION_onMessage, _data, null,
							IBinder.FLAG_ONEWAY);
				} finally {
					// The finally block returns the parcel to the pool even when transact throws.
					_data.recycle();
				}
			}
		}

		static final int TRANSACTION_onMessage = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}

	public void onMessage(String protocal, java.lang.String msg)
		throws RemoteException;
}
