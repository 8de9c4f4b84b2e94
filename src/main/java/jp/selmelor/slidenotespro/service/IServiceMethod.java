/*
 * A Binder IPC interface with two calls: configure, taking a stop flag and a string list, and
 * execute. Stub is the service-side base: it registers itself under the
 * "interfaces.IServiceMethod" descriptor and unpacks each incoming transaction into a call on the
 * subclass's methods. asInterface gives callers the local object in the same process, or else a
 * Proxy that packs each call into a Parcel and sends it with transact. Proxy and Stub must use the
 * same codes, token and field order.
 */
package jp.selmelor.slidenotespro.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IServiceMethod extends IInterface
{
	void configure(boolean stop, List<String> args) throws RemoteException;

	void execute() throws RemoteException;

	abstract class Stub extends Binder implements IServiceMethod
	{
		/**
		 * Transaction codes shared by Proxy and onTransact; user codes start at 1.
		 */
		private static final int TRANSACTION_configure = 1;
		private static final int TRANSACTION_execute = 2;

		public Stub()
		{
			this.attachInterface(this, "interfaces.IServiceMethod");
		}

		public static IServiceMethod asInterface(IBinder obj)
		{
			IInterface iinterface;
			// A null binder yields null rather than a proxy.
			if (obj == null) return null;
			// In the same process the Stub itself is returned, so calls skip marshalling.
			iinterface = obj.queryLocalInterface("interfaces.IServiceMethod");
			if (iinterface != null && iinterface instanceof IServiceMethod)
				return (IServiceMethod) iinterface;
			else return new Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
				default:
					return super.onTransact(code, data, reply, flags);
				case TRANSACTION_configure:
					// enforceInterface checks the token the proxy wrote; any nonzero int reads as
					// true.
					data.enforceInterface("interfaces.IServiceMethod");
					configure(data.readInt() != 0, data.createStringArrayList());
					// Lets the proxy's readException return normally.
					reply.writeNoException();
					return true;
				case TRANSACTION_execute:
					data.enforceInterface("interfaces.IServiceMethod");
					execute();
					reply.writeNoException();
					return true;
				// Answers descriptor queries from the binder framework.
				case INTERFACE_TRANSACTION:
					reply.writeString("interfaces.IServiceMethod");
					return true;
			}
		}

		private static final class Proxy implements IServiceMethod
		{
			private IBinder remote;

			Proxy(IBinder obj)
			{
				remote = obj;
			}

			@Override
			public final void configure(boolean stop, List<String> args) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken("interfaces.IServiceMethod");
					// Written in the order onTransact reads: stop flag as 1 or 0, then the list.
					_data.writeInt(stop ? 1 : 0);
					_data.writeStringList(args);
					// Flags 0 make a blocking call that waits for the reply.
					remote.transact(Stub.TRANSACTION_configure, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					// Both parcels go back to the pool whether the call succeeds or throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public final void execute() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken("interfaces.IServiceMethod");
					remote.transact(Stub.TRANSACTION_execute, _data, _reply, 0);
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public final IBinder asBinder()
			{
				// Returns the remote binder, not the proxy.
				return remote;
			}

		}
	}
}
