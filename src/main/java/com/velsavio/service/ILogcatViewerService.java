/*
 * Defines a Binder-based remote interface for controlling a log reader service: starting,
 * stopping, pausing, resuming and clearing it, setting filters, and asking whether it runs.
 * Callers get an implementation through Stub.asInterface, which returns either the local Stub
 * subclass or a Proxy that packs each call into a Parcel under a numeric code. On the receiving
 * side, Stub.onTransact reads the same code, checks the interface descriptor, unpacks the
 * arguments in the same order and calls the abstract method the service implements. The codes and
 * argument order in Proxy and onTransact must match exactly, or calls reach the wrong method or
 * read the wrong values.
 */
package com.velsavio.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service interface
 * 	 
 */
public interface ILogcatViewerService extends IInterface
{
	public abstract static class Stub extends Binder implements ILogcatViewerService
	{
		private static class Proxy implements ILogcatViewerService
		{
			private IBinder remote;

			Proxy(IBinder remote)
			{
				this.remote = remote;
			}

			public IBinder asBinder()
			{
				return remote;
			}

			public void startLogcat() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.example.logcatviewer.service.ILogcatViewerService");
					// Code 2 must match the case 2 branch in onTransact that calls startLogcat;
					// flags 0 makes the call block until the service replies.
					remote.transact(2, data, reply, 0);
					// Rethrows an exception the remote side recorded with writeException instead
					// of silently returning.
					reply.readException();
				} finally
				{
					// Both parcels come from a shared pool, so they are recycled in finally even
					// when transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setLogFilter(String logFilter) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.example.logcatviewer.service.ILogcatViewerService");
					data.writeString(logFilter);
					remote.transact(1, data, reply, 0);
					reply.readException();
				} finally
				{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public void setFilter(String tagFilter, String priorityLevel) throws RemoteException{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.example.logcatviewer.service.ILogcatViewerService");
					// The tag is written before the priority level, and onTransact reads them in
					// that same order; swapping either side would swap the two values.
					data.writeString(tagFilter);
					data.writeString(priorityLevel);
					remote.transact(4, data, reply, 0);
					reply.readException();
				} finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			public void stopLogcat() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.example.logcatviewer.service.ILogcatViewerService");
					remote.transact(3, data, reply, 0);
					reply.readException();
				} finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			public void clearLog() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.example.logcatviewer.service.ILogcatViewerService");
					remote.transact(5, data, reply, 0);
					reply.readException();
				} finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean isRunning() throws RemoteException
			{
				boolean running = false;
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.example.logcatviewer.service.ILogcatViewerService");
					remote.transact(Stub.TRANSACTION_isRunning, data, reply, 0);
					reply.readException();
					// The boolean travels as an int, written as 1 or 0 by onTransact, so any
					// nonzero value reads as true.
					running = reply.readInt()!=0;
				} finally
				{
					reply.recycle();
					data.recycle();
				}
				return running;
			}

			@Override
			public void pauseLogcat() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.example.logcatviewer.service.ILogcatViewerService");
					remote.transact(Stub.TRANSACTION_pauseLogcat, data, reply, 0);
					reply.readException();
				} finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void resumeLogcat() throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.example.logcatviewer.service.ILogcatViewerService");
					remote.transact(Stub.TRANSACTION_resumeLogcat, data, reply, 0);
					reply.readException();
				} finally
				{
					reply.recycle();
					data.recycle();
				}
			}
		}

		public Stub()
		{
			// Registers this object under the descriptor so that queryLocalInterface in
			// asInterface finds it when the caller shares the process.
			attachInterface(this, "com.example.logcatviewer.service.ILogcatViewerService");
		}

		public static ILogcatViewerService asInterface(IBinder binder)
		{
			if (binder == null)
				return null;
			// A non-null local interface means the binder lives in this process, so its methods
			// are called directly without parceling.
			IInterface localInterface = binder.queryLocalInterface("com.example.logcatviewer.service.ILogcatViewerService");
			if (localInterface != null && (localInterface instanceof ILogcatViewerService))
				return (ILogcatViewerService) localInterface;
			else
				return new Proxy(binder);
		}

		public IBinder asBinder()
		{
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			boolean result = false;
			switch (code)
			{
				case 1:
					// enforceInterface checks that the caller wrote the same descriptor token and
					// throws a SecurityException otherwise.
					data.enforceInterface("com.example.logcatviewer.service.ILogcatViewerService");
					String logFilter = data.readString();
					setLogFilter(logFilter);
					reply.writeNoException();
					result = true;
					break;

				case 2:
					data.enforceInterface("com.example.logcatviewer.service.ILogcatViewerService");
					startLogcat();
					reply.writeNoException();
					result = true;
					break;

				case 3:
					data.enforceInterface("com.example.logcatviewer.service.ILogcatViewerService");
					stopLogcat();
					reply.writeNoException();
					result = true;
					break;
					
				case 4:
					data.enforceInterface("com.example.logcatviewer.service.ILogcatViewerService");
					String tagFilter = data.readString();
					String priorityLevel = data.readString();
					setFilter(tagFilter, priorityLevel);
					reply.writeNoException();
					result = true;
					break;

				case 5:
					data.enforceInterface("com.example.logcatviewer.service.ILogcatViewerService");
					clearLog();
					reply.writeNoException();
					result = true;
					break;

				case TRANSACTION_isRunning:
					data.enforceInterface("com.example.logcatviewer.service.ILogcatViewerService");
					boolean running = isRunning();
					reply.writeNoException();
					reply.writeInt(running?1:0);
					result = true;
					break;

				case TRANSACTION_pauseLogcat:
					data.enforceInterface("com.example.logcatviewer.service.ILogcatViewerService");
					pauseLogcat();
					reply.writeNoException();
					result = true;
					break;

				case TRANSACTION_resumeLogcat:
					data.enforceInterface("com.example.logcatviewer.service.ILogcatViewerService");
					resumeLogcat();
					reply.writeNoException();
					result = true;
					break;

				// Interface descriptor query
				case INTERFACE_TRANSACTION:
					// Binder's standard descriptor query; it answers with the descriptor only and
					// writes no exception header.
					reply.writeString("com.example.logcatviewer.service.ILogcatViewerService");
					result = true;
					break;

				default:
					// Codes this interface does not define are left to Binder's own handling.
					return super.onTransact(code, data, reply, flags);
			}
			return result;
		}

		/**
		 * Codes 6 to 8 continue after the literal 1 to 5 used above; a new method needs the next
		 * free number on both sides.
		 */
		static final int TRANSACTION_isRunning = 6;
		static final int TRANSACTION_pauseLogcat = 7;
		static final int TRANSACTION_resumeLogcat = 8;
	}

	public abstract void setLogFilter(String logFilter) throws RemoteException;
	public abstract void setFilter(String tagFilter, String priorityLevel) throws RemoteException;
	public abstract void startLogcat() throws RemoteException;
	public abstract void stopLogcat() throws RemoteException;
	public abstract void clearLog() throws RemoteException;
	public abstract boolean isRunning() throws RemoteException;
	public abstract void pauseLogcat() throws RemoteException;
	public abstract void resumeLogcat() throws RemoteException;
}
