package com.lannedor.cando.crash;

/**
 * Arguments passed to a CrashListener; lets the listener cancel sending.
 * 
 */
public class CrashEventArgs {
	/**
	 * Once a listener sets this, the crash is neither stored nor sent.
	 */
	boolean cancel = false;
	CrashData data;

	public CrashEventArgs(CrashData data) {
		this.data = data;
	}

	public void Cancel() {
		cancel = true;
	}

	public boolean isCanceled() {
		return cancel;
	}

	public CrashData getCrashData() {
		return data;
	}
}
