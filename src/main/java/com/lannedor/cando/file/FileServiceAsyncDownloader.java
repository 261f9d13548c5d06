/*
 * Downloads a file's bytes from the file service on an AsyncTask, reporting progress while reading
 * and success or failure when done. Each instance owns one HttpClient with fixed timeouts and a
 * user agent. getFileContent or getFileContentPartial starts a DownloadFileTask whose string
 * parameters are app id, file id and, for a partial download, from and to. The task streams the
 * response into memory and returns null on a status of 300 or above or on any exception, which
 * onPostExecute turns into onFailure.
 */
package com.lannedor.cando.file;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Downloads CandoFile content from the file service asynchronously
 * 
 *
 */
class FileServiceAsyncDownloader {

	private final static String URL_SYNCS_DOWNLOAD = "http://services.fileservice.example/files-web/service/app/%s/sync/%s";
	
	private static final int timeoutConnection = 20000;
	private static final int timeoutSocket = 25000;

	HttpClient client = null;
	
	class DownloadFileTask extends AsyncTask<String, Void, byte[]> {

		CandoDownloadFileListener listener = null;
		
		public DownloadFileTask(CandoDownloadFileListener listener) {
			this.listener = listener;
		}
		@Override
		protected byte[] doInBackground(String... params) {
			byte[] retVal = null;
			try {
				String uri = String.format(URL_SYNCS_DOWNLOAD, params[0], params[1]);
				// Four parameters mark a ranged request, e.g. from 0 and to 1024 give
				// "?from=0&to=1024"; two parameters fetch the whole file.
				if(params.length == 4) {
					uri += "?from=" + params[2] + "&to=" + params[3];
				}
				HttpGet get = new HttpGet(uri);
				get.addHeader("Accept", "application/octet-stream");
				HttpResponse response = client.execute(get);

				if(response.getStatusLine().getStatusCode() < 300){
					// HttpClient reports a negative length when the response gives none, and that
					// value is passed on unchanged as the total.
					long contentLength = response.getEntity().getContentLength();
					long bytesRead = 0;
					InputStream ins = response.getEntity().getContent();
					ByteArrayOutputStream outs = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int t = 0;
					while((t = ins.read(buffer, 0, 4096)) > 0) {
						outs.write(buffer, 0, t);
						bytesRead += t;
						if(listener != null) {
							// onProgress runs on the background thread, while onSuccess and
							// onFailure arrive through onPostExecute on the UI thread.
							listener.onProgress(bytesRead, contentLength);
						}
					}
					retVal = outs.toByteArray();
					outs.close();		
				}
			}
			catch(IOException e) {
				
			}
			catch(Exception e) {
				
			}
			finally {
				// The client's connections are shut down after every task, whatever its outcome.
				client.getConnectionManager().shutdown();
			}
			return retVal;
		}
		
		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			// With no listener the downloaded bytes are dropped.
			if(listener != null) {
				if(result == null) {
					listener.onFailure();
				}
				else {
					listener.onSuccess(result);
				}
			}
		}
	}

	public FileServiceAsyncDownloader(CandoDownloadFileListener listener) {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		client = new DefaultHttpClient(httpParameters);
		client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "CanDoFileService-1");
	}

	public static FileServiceAsyncDownloader newInstance(CandoDownloadFileListener listener) {
		return new FileServiceAsyncDownloader(listener);
	}

	public void getFileContent(String appId, String fileId, CandoDownloadFileListener listener) {
		DownloadFileTask task = new DownloadFileTask(listener);
		task.execute(appId, fileId);
	}

	
	public void getFileContentPartial(String appId, String fileId, long from, long to, CandoDownloadFileListener listener) {
		DownloadFileTask task = new DownloadFileTask(listener);
		task.execute(appId, fileId, "" + from, "" + to);
	}
	
}
