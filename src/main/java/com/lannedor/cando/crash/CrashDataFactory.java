/*
 * Builds a CrashData snapshot when a crash happens. Each helper reads one piece of application,
 * device, telephony or time information through the Application held by CrashReporter.
 * createCrashData stores each result as a string under its ReportField key. CrashReporter.init
 * must have set the application first, or the helpers fail on a null application.
 */
package com.lannedor.cando.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Calendar;

class CrashDataFactory {
	public static CrashData createCrashData(Throwable th, Thread brokenThread) {

		Bundle data = new Bundle();
		data.putString(ReportField.PACKAGE_NAME.toString(), getPackageName());
		data.putString(ReportField.APPLICATION_VERSION_CODE.toString(), getApplicationVersionCode());
		data.putString(ReportField.APPLICATION_VERSION_NAME.toString(), getApplicationVersionName());
		data.putString(ReportField.ANDROID_VERSION.toString(), android.os.Build.VERSION.RELEASE);
		data.putString(ReportField.SDK_VERSION.toString(), Build.VERSION.SDK_INT + "");
		data.putString(ReportField.PHONE_BRAND.toString(), android.os.Build.BRAND);
		data.putString(ReportField.PHONE_MODEL.toString(), android.os.Build.MODEL);
		data.putString(ReportField.SCREEN_SIZE.toString(), getScreenSize());
		data.putString(ReportField.DEVICE_ID.toString(), getDeviceId());
		data.putString(ReportField.PHONE_OPERATOR.toString(), getOperatorName());
		data.putString(ReportField.CRASH_DATE.toString(), getDate());
		data.putString(ReportField.STACK_TRACE.toString(), getStackTrace(th));

		return new CrashData(data);
	}

	/**
	 * printStackTrace already prints "Caused by" sections, and the loop then prints each cause
	 * again on its own. A chain A caused by B therefore yields A's trace including B, followed by
	 * B's trace.
	 */
	private static String getStackTrace(Throwable th) {
		final Writer result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		Throwable cause = th;
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		final String stacktraceAsString = result.toString();
		// The StringWriter keeps its text after the PrintWriter closes, and the text was read
		// before closing.
		printWriter.close();

		return stacktraceAsString;
	}

	private static String getPackageName() {
		return CrashReporter.getInstance().application.getPackageName();
	}

	/**
	 * A failed package lookup leaves the empty string, which is stored as is.
	 */
	public static String getApplicationVersionCode() {
		String r = "";
		try {
			final PackageInfo pInfo = CrashReporter.getInstance().application.getPackageManager().getPackageInfo(
					getPackageName(), 0);
			// The int version code becomes its decimal text, e.g. 12 gives "12".
			r = Integer.toString(pInfo.versionCode);
		} catch (final PackageManager.NameNotFoundException e) {
			// This should never happen
		}

		return r;
	}

	private static String getApplicationVersionName() {
		String r = "";
		try {
			final PackageInfo pInfo = CrashReporter.getInstance().application.getPackageManager().getPackageInfo(
					getPackageName(), 0);
			// versionName may be null; CrashData.getField later turns a null into "".
			r = pInfo.versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			// This should never happen
		}

		return r;
	}

	/**
	 * Reads the default display's width and height in pixels plus the density factor; the pixel
	 * getters are deprecated, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	private static String getScreenSize() {
		final WindowManager wm = (WindowManager) CrashReporter.getInstance().getApplication()
				.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		
		// For example, 1080 by 1920 pixels at density 3.0 gives "1080x1920 3.0".
		return display.getWidth() + "x" + display.getHeight() + " " + dm.density;
	}

	private static String getDeviceId() {
		String r = "";
		try {
			TelephonyManager tm = (TelephonyManager) CrashReporter.getInstance().getApplication()
					.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			// Without the phone-state permission this throws a SecurityException, a
			// RuntimeException, so the catch leaves "". A null TelephonyManager's
			// NullPointerException is caught the same way.
			r = tm.getDeviceId();
		} catch (RuntimeException ex) {
		}

		return r;
	}

	private static String getOperatorName() {
		String r = "";
		try {
			TelephonyManager tm = (TelephonyManager) CrashReporter.getInstance().getApplication()
					.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			// Failures here are caught the same way as in getDeviceId, leaving "".
			r = tm.getNetworkOperatorName();
		} catch (RuntimeException ex) {
		}

		return r;
	}

	/**
	 * Month from 1 and the hour of the day, so 3 pm on 5 March gives "2024-3-5 15:...", without
	 * zero padding.
	 */
	private static String getDate() {
		final Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DATE) + " "
				+ c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND);
	}
}
