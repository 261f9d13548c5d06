/*
 * Callbacks around one crash report: onSending may cancel it, and onSent runs only after a
 * successful send.
 */
package com.lannedor.cando.crash;

public interface CrashListener {
	void onSending(CrashEventArgs e);

	void onSent(CrashEventArgs e);
}
