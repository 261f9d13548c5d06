package com.lannedor.cando.file;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Provides access to distributable files from /files-web service.
 *
 */
public class CandoFileService {

	
	/**
	 * Instance of the service to use within application
	 */
	static CandoFileService instance = new CandoFileService();
	
	/**
	 * Returns singleton instance of the file service 
	 * @return
	 */
	public static CandoFileService getInstance() {
		// The instance is created when the class loads and holds no state, so every caller shares
		// it.
		return instance;
	}
	
	/**
	 * Returns list of all the files in cando service on behalf of the application
	 * specified with application id
	 * @param appId
	 * @return
	 */
	public List<CandoFileInfo> getFileList(String appId) {
		// Returns an empty list for a blank body. Returns null on any failure, including a null
		// body from the proxy, because trim throws and the exception is caught.
		List<CandoFileInfo> list = null;
		
		try {
			FileServiceProxy proxy = FileServiceProxy.newInstance();
			String content = proxy.getFileList(appId);
			if(content.trim().length() == 0) {
				list = new ArrayList<CandoFileInfo>();
			}
			else {
				XMLFileInfoParser p = new XMLFileInfoParser();
				list = p.parse(content);
			}
		}
		catch(Exception e) {
			
		}
		return list;
	}

	/**
	 * Returns list of all the files since given date
	 * @param appId
	 * @param fromTime
	 * @return
	 */
	public List<CandoFileInfo> getFileListSince(String appId, Date fromTime) {
		List<CandoFileInfo> list = null;
		
		try {
			// getYear() counts from 1900 and getMonth() from 0, so both are shifted to give an
			// eight-digit yyyyMMdd string in the default time zone.
			String dateAsString = String.format("%04d%02d%02d", fromTime.getYear() + 1900,  fromTime.getMonth() + 1, fromTime.getDate());
			FileServiceProxy proxy = FileServiceProxy.newInstance();
			String content = proxy.getFileListSince(appId, dateAsString);
			if(content.trim().length() == 0) {
				list = new ArrayList<CandoFileInfo>();
			}
			else {
				XMLFileInfoParser p = new XMLFileInfoParser();
				list = p.parse(content);
			}
		}
		catch(Exception e) {
			
		}
		return list;
	}
	
	/**
	 * Downloads file specified by the file id
	 * @param appId
	 * @param fileId
	 * @return
	 */
	public byte[] downloadFile(String appId, String fileId) {
		FileServiceProxy proxy = FileServiceProxy.newInstance();
		// Passing -1 for both bounds makes the proxy leave out the range query and fetch the whole
		// file.
		return proxy.getFileContent(appId, fileId, -1, -1);
	}
	
	/**
	 * Downloads partial content of file specified by the file id
	 * <p>
	 * Negative <code>from</code> and <code>to</code> values are treated as 0;
	 * returns null if the resulting range is empty
	 * 
	 * @param appId
	 * @param fileId
	 * @param from   
	 * @param to
	 * @return
	 */
	public byte[] downloadFilePartial(String appId, String fileId, long from, long to) {
		FileServiceProxy proxy = FileServiceProxy.newInstance();
		long fromValue = from < 0 ? 0 : from;
		long toValue = to < 0 ? 0 : to;
		// After clamping, from must be strictly below to. For example, from -5 and to 0 both
		// become 0, so null is returned without a request.
		if(fromValue == toValue || fromValue > toValue)
			return null;
		return proxy.getFileContent(appId, fileId, fromValue, toValue);
	}

	
	/**
	 * Unlike getFileList, a blank response here is reported as failure, not as an empty list.
	 */
	class GetFileListTask extends AsyncTask<String, Void, List<CandoFileInfo>> {

		CandoGetFileListListener listener;
	
		public GetFileListTask(CandoGetFileListListener listener) {
			this.listener = listener;
		}
		
		@Override
		protected List<CandoFileInfo> doInBackground(String... params) {
			List<CandoFileInfo> list = null;
			try {
				FileServiceProxy proxy = FileServiceProxy.newInstance();
				// params[0] is the application id.
				String content = proxy.getFileList(params[0]);
				
				if(content.trim().length() == 0) {
					// an empty response leaves the result null and is reported as failure
				}
				else {
					XMLFileInfoParser p = new XMLFileInfoParser();
					list = p.parse(content);
				}
			}
			catch(Exception e) {
			
			}
			return list;
		}
		
		/**
		 * onPostExecute runs on the UI thread. A null listener silently drops the result.
		 */
		@Override
		protected void onPostExecute(List<CandoFileInfo> result) {
			super.onPostExecute(result);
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
	
	/**
	 * params[0] is the application id and params[1] is the yyyyMMdd date.
	 */
	class GetFileListSinceTask extends AsyncTask<String, Void, List<CandoFileInfo>> {

		CandoGetFileListListener listener;
	
		public GetFileListSinceTask(CandoGetFileListListener listener) {
			this.listener = listener;
		}
		
		@Override
		protected List<CandoFileInfo> doInBackground(String... params) {
			List<CandoFileInfo> list = null;
			try {
				FileServiceProxy proxy = FileServiceProxy.newInstance();
				String content = proxy.getFileListSince(params[0], params[1]);
				
				if(content.trim().length() == 0) {
					// an empty response leaves the result null and is reported as failure
				}
				else {
					XMLFileInfoParser p = new XMLFileInfoParser();
					list = p.parse(content);
				}
			}
			catch(Exception e) {
			
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(List<CandoFileInfo> result) {
			super.onPostExecute(result);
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
	
	/**
	 * Asynchronously requests list of the content from file service on behalf of the application 
	 * specified with given application id and calls the provided listener upon receiving result 
	 * @param appId
	 * @param listener
	 */
	public void asyncGetFileList(String appId, CandoGetFileListListener listener) {
		GetFileListTask task = new GetFileListTask(listener);
		// The task must be created and executed on the UI thread, and the listener callbacks
		// arrive there.
		task.execute(appId);
	}
	
	/**
	 * Asynchronously requests list of the content since specified date from file service on behalf of the application 
	 * with given application id and calls the provided listener upon receiving result 
	 * @param appId
	 * @param fromTime
	 * @param listener
	 */
	public void asyncGetFileListSince(String appId, Date fromTime, CandoGetFileListListener listener) {
		// The date is formatted on the calling thread before the task starts.
		String dateAsString = String.format("%04d%02d%02d", fromTime.getYear() + 1900,  fromTime.getMonth() + 1, fromTime.getDate());
		GetFileListSinceTask task = new GetFileListSinceTask(listener);
		task.execute(appId, dateAsString);
	}
	
	/**
	 * Asynchronously downloads content with given file id from file service on behalf
	 * of application with given application id
	 * @param appId
	 * @param fileId
	 * @param listener
	 */
	public void asyncDownloadFile(String appId, String fileId, CandoDownloadFileListener listener) {
		// The constructor does not keep the listener. Only the one passed to getFileContent
		// receives callbacks.
		FileServiceAsyncDownloader downloader = new FileServiceAsyncDownloader(listener);
		downloader.getFileContent(appId, fileId, listener);
	}

	/**
	 * Asynchronously downloads partial content of file specified by the file id
	 * <p>
	 * Negative <code>from</code> and <code>to</code> values are treated as 0;
	 * the listener is notified of failure if the resulting range is empty
	 * 
	 * @param appId
	 * @param fileId
	 * @param from   
	 * @param to
	 * @param listener
	 */
	public void asyncDownloadFilePartial(String appId, String fileId, long from, long to, CandoDownloadFileListener listener) {
		FileServiceAsyncDownloader downloader = new FileServiceAsyncDownloader(listener);
		long fromValue = from < 0 ? 0 : from;
		long toValue = to < 0 ? 0 : to;
		// An empty range is reported through onFailure on the calling thread, and no request is
		// made.
		if(fromValue == toValue || fromValue > toValue) {
			if(listener != null) {
				listener.onFailure();
			}			
		}
		else {
			downloader.getFileContentPartial(appId, fileId, fromValue, toValue, listener);
		}
	}

}
