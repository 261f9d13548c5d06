/*
 * Public entry point for crash reporting. It holds the application, the enable flag and the
 * developer id that the crash classes read. init stores all three and sets enable to true, but
 * installs the handler only when the developer id is non-blank. After that, setEnable(false) makes
 * the handler skip reporting and just chain to the previous handler.
 */
package com.lannedor.cando.crash;

import android.app.Application;

public class CrashReporter {
	static CrashReporter instance = new CrashReporter();

	public static CrashReporter getInstance() {
		return instance;
	}

	Application application = null;
	boolean enable = false;
	String developerId;

	public void init(Application application, String developerId) {
		this.application = application;
		enable = true;
		this.developerId = developerId;
		if (developerId != null && developerId.trim().length() != 0) {
			CrashHandler.getInstance().init();
		}
	}

	public void shutdown() {
		CrashHandler.getInstance().shutdown();
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public Application getApplication() {
		return application;
	}

	public String getDeveloperId() {
		return developerId;
	}

	public void setCrashListener(CrashListener listener) {
		CrashHandler.getInstance().setListener(listener);
	}
}
