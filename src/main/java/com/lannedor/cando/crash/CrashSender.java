/*
 * Sends one crash report as a UTF-8 form-encoded HTTP POST to the crash service and reports
 * whether the server accepted it. The constructor prepares a single HttpClient with connect and
 * read timeouts and a user agent built from the application version code. send then copies
 * selected CrashData fields, plus the developer id held by CrashReporter, into named form
 * parameters and posts them to a URL keyed by the package name. It returns true only for a status
 * below 300; any exception is printed and yields false.
 */
package com.lannedor.cando.crash;

import android.util.Log;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Posts collected crash data to the crash reporting service.
 */
class CrashSender {

	private final static String URL = "https://services.fileservice.example/dev-util-web/service/app/%s/crash/params";

	HttpClient client;
	/**
	 * Timeouts in milliseconds: 20 seconds to connect, and 25 seconds of socket inactivity while
	 * waiting for data.
	 */
	static final int timeoutConnection = 20000;
	static final int timeoutSocket = 25000;

	public CrashSender() {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		client = new DefaultHttpClient(httpParameters);
		// For example, version code 12 gives the user agent "CanDo-12".
		client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "CanDo-" + CrashDataFactory.getApplicationVersionCode());
	}


	public boolean send(CrashData data) {
		boolean retVal = false;
		try {
			List<NameValuePair> params = new LinkedList<NameValuePair>();
			params.add(new BasicNameValuePair("dev-id", CrashReporter.getInstance().getDeveloperId()));
			params.add(new BasicNameValuePair("version", data.getField(ReportField.APPLICATION_VERSION_CODE)));
			params.add(new BasicNameValuePair("version-name", data.getField(ReportField.APPLICATION_VERSION_NAME)));
			params.add(new BasicNameValuePair("os", "Android"));
			params.add(new BasicNameValuePair("os-ver", data.getField(ReportField.ANDROID_VERSION)));
			params.add(new BasicNameValuePair("sdk-ver", data.getField(ReportField.SDK_VERSION)));
			params.add(new BasicNameValuePair("manufacturer", data.getField(ReportField.PHONE_BRAND)));
			params.add(new BasicNameValuePair("device", data.getField(ReportField.PHONE_MODEL)));
			params.add(new BasicNameValuePair("screen-size", data.getField(ReportField.SCREEN_SIZE)));
			params.add(new BasicNameValuePair("device-id", data.getField(ReportField.DEVICE_ID)));
			params.add(new BasicNameValuePair("operator", data.getField(ReportField.PHONE_OPERATOR)));
			params.add(new BasicNameValuePair("user", data.getField(ReportField.USER)));
			params.add(new BasicNameValuePair("crash-date", data.getField(ReportField.CRASH_DATE)));
			params.add(new BasicNameValuePair("log", data.getField(ReportField.STACK_TRACE)));
		
			// The package name fills the single %s in URL, so each app's reports go to its own
			// path.
			HttpPost post = new HttpPost(String.format(URL, data.getField(ReportField.PACKAGE_NAME)));
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = client.execute(post);

			int sc = response.getStatusLine().getStatusCode();
			// Any code below 300 counts as accepted; redirects and errors leave retVal false.
			if (sc < 300) {
				Log.i("CCR", "Sending StatusCode=" + sc);
				response.getEntity().consumeContent();
				retVal = true;
			}
			else {
				// Consuming the body, in either branch, releases the connection so the shared
				// client can serve the next send.
				EntityUtils.consume(response.getEntity());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return retVal;
	}

}
