/*
 * Performs blocking HTTP GETs against the file service: two methods return a file-list XML body as
 * a UTF-8 string, and one returns a file's content as bytes, optionally limited to a from/to
 * range. Each returns null when the status is 300 or above or when any exception is thrown. Every
 * proxy owns its own HttpClient with 20-second connect and 25-second read timeouts. getFileContent
 * shuts that client's connection manager down when it finishes, and newInstance returns a new
 * proxy on each call.
 */
package com.lannedor.cando.file;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Fetches file lists and file content from the file service. 
 * 
 *
 */
class FileServiceProxy {

	private final static String URL_SYNCS = "http://services.fileservice.example/files-web/service/app/%s/syncs";
	/**
	 * The date is inserted as given; CandoFileService passes it as yyyyMMdd.
	 */
	private final static String URL_SYNCS_SINCE = "http://services.fileservice.example/files-web/service/app/%s/syncs/since/%s";
	private final static String URL_SYNCS_DOWNLOAD = "http://services.fileservice.example/files-web/service/app/%s/sync/%s";
	
	private static final int timeoutConnection = 20000;
	private static final int timeoutSocket = 25000;

	HttpClient client = null;
	
	public FileServiceProxy() {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		client = new DefaultHttpClient(httpParameters);
		client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "CanDoFileService-1");
	}

	public static FileServiceProxy newInstance() {
		return new FileServiceProxy();
	}

	public String getFileList(String appId) {		
		String retVal = null;
		try {
			HttpGet get = new HttpGet(String.format(URL_SYNCS, appId));
			get.addHeader("Accept", "application/xml");
			HttpResponse response = client.execute(get);
			// Only statuses below 300 read the body; otherwise null is returned, just as when the
			// request throws.
			if(response.getStatusLine().getStatusCode() < 300){
				retVal = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			}
		}
		catch(IOException e) {
			
		}
		catch(Exception e) {
			
		}
		return retVal;
	}

	public String getFileListSince(String appId, String date) {		
		String retVal = null;
		try {
			HttpGet get = new HttpGet(String.format(URL_SYNCS_SINCE, appId, date));
			get.addHeader("Accept", "application/xml");
			HttpResponse response = client.execute(get);
			if(response.getStatusLine().getStatusCode() < 300){
				retVal = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			}
		}
		catch(IOException e) {
			
		}
		catch(Exception e) {
			
		}
		return retVal;
	}
	
	public byte[] getFileContent(String appId, String fileId, long from, long to) {		
		byte[] retVal = null;
		try {
			String uri = String.format(URL_SYNCS_DOWNLOAD, appId, fileId);
			// A negative from or to, such as the -1 pair used for a whole download, omits the
			// range; from 10 and to 20 give "?from=10&to=20".
			if(from >= 0 && to >= 0) {
				uri += "?from=" + from + "&to=" + to;
			}
			HttpGet get = new HttpGet(uri);
			get.addHeader("Accept", "application/octet-stream");
			HttpResponse response = client.execute(get);
			if(response.getStatusLine().getStatusCode() < 300){
				InputStream ins = response.getEntity().getContent();
				ByteArrayOutputStream outs = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int t = 0;
				// Reads in 4096-byte chunks until read returns -1 at the end of the stream.
				while((t = ins.read(buffer, 0, 4096)) > 0) {
					outs.write(buffer, 0, t);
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
			client.getConnectionManager().shutdown();
		}
		return retVal;
	}

}
