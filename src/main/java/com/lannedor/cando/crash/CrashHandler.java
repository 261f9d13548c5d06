/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the previous
 * handler to chain to. On a crash it builds CrashData, lets the listener cancel, saves the record,
 * tries to send it, and deletes the row once sent. On every path, including cancellation and its
 * own failure, it then passes the exception to the previous handler if there is one. init also
 * starts a thread that resends records saved by earlier runs.
 */
package com.lannedor.cando.crash;

import android.util.Log;

import java.util.List;

class CrashHandler implements Thread.UncaughtExceptionHandler {
	static CrashHandler instance = new CrashHandler();

	public static CrashHandler getInstance() {
		return instance;
	}

	Thread.UncaughtExceptionHandler defaultHandler = null;
	CrashListener listener = null;
	CrashSender sender = null;

	public void init() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		CrashDataSource.getInstance().init();

		sender = new CrashSender();

		// sendThread is a single Thread object, so a second init call makes start throw
		// IllegalThreadStateException.
		sendThread.start();
	}

	/**
	 * Only restores the previous handler; a send thread that is still running is not stopped.
	 */
	public void shutdown() {
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
	}

	public void setListener(CrashListener l) {
		listener = l;
	}

	Thread sendThread = new Thread() {
		@Override
		public void run() {
			Log.i("CCR", "Checking saved crash data...");
			// Runs alongside any crash handling and uses the same CrashDataSource; a null list,
			// meaning the read failed, sends nothing.
			List<CrashData> crashes = CrashDataSource.getInstance().getAll();
			if (crashes != null)
				for (CrashData crash : crashes) {
					Log.i("CCR", "Sending saved crash data... id=" + crash.getId());

					boolean isSent = sender.send(crash);
					if (isSent)
						CrashDataSource.getInstance().delete(crash.getId());
				}
		}
	};

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			if (!CrashReporter.getInstance().isEnable()) {
				if (defaultHandler != null) {
					defaultHandler.uncaughtException(thread, ex);
				}
			} else {
				Log.i("CCR", "Gathering Crash Data...");
				CrashData crashData = CrashDataFactory.createCrashData(ex, thread);

				if (listener != null) {
					CrashEventArgs e = new CrashEventArgs(crashData);
					listener.onSending(e);
					if (e.isCanceled()) {
						if (defaultHandler != null) {
							defaultHandler.uncaughtException(thread, ex);
						}
						return;
					}
				}
				
				Log.i("CCR", "Saving Crash Data...");
				// The record is saved before sending, so it survives a failed send or the process
				// dying mid-send.
				long id = CrashDataSource.getInstance().insert(crashData);

				Log.i("CCR", "Sending Crash Data...");
				boolean isSent = sender.send(crashData);
				
				Log.i("CCR", "Clearing crash data...");
				// The row is removed only if both the save (id 0 or more) and the send succeeded;
				// otherwise it stays for the send thread after the next init.
				if (isSent && id >= 0)
					CrashDataSource.getInstance().delete(id);

				if (listener != null && isSent) {
					listener.onSent(new CrashEventArgs(crashData));
				}

				if (defaultHandler != null) {
					defaultHandler.uncaughtException(thread, ex);
				}
			}
		} catch (Throwable th) {
			// Any failure while reporting still passes the original exception on, so the default
			// crash behaviour is kept.
			if (defaultHandler != null) {
				defaultHandler.uncaughtException(thread, ex);
			}
		}
	}
}
