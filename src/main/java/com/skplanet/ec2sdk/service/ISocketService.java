/*
 * Declares the binder calls of the socket service: register and unregister a callback, connect,
 * disconnect, and send an operation with its message. Stub only resolves an interface that lives
 * in the same process; it has no marshalling.
 */
package com.skplanet.ec2sdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of SocketService. The service runs in the app's process, so the bound binder is the
 * service's own Stub.
 */
public interface ISocketService extends IInterface {

	public static abstract class Stub extends Binder implements ISocketService {
		private static final java.lang.String DESCRIPTOR = "com.skplanet.ec2sdk.service.ISocketService";

		public Stub() {
			// Registers this object under DESCRIPTOR, so that queryLocalInterface on this binder
			// returns it.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ISocketService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// With no proxy class, a binder that does not hold a local ISocketService (such as one
			// from another process) gives null.
			return (iin instanceof ISocketService) ? (ISocketService) iin : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	public void registerCallback(ISocketServiceCallback cb) throws RemoteException;

	public void unregisterCallback(ISocketServiceCallback cb) throws RemoteException;

	public void connect() throws RemoteException;

	public void disconnect() throws RemoteException;

	public void sendMessage(String operation, String message) throws RemoteException;
}
