package com.lannedor.cando.crash;

/**
 * Android makes one Application a process, but Robolectric makes one a test in the same JVM:
 * each test's myApp needs a fresh crash handler, whose send thread can start once.
 */
public final class CrashTestSupport {

	public static void reset() {
		// Stops the old handler first, so its send thread cannot run on into the next test.
		CrashHandler.instance.shutdown();
		CrashHandler.instance = new CrashHandler();
	}

	public static Thread sendThread() {
		return CrashHandler.instance.sendThread;
	}

	public static CrashListener listener() {
		return CrashHandler.instance.listener;
	}
}
