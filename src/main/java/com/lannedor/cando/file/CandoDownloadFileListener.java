package com.lannedor.cando.file;

/**
 * Used to communicate result of asynchronous file download operation.
 * 
 *
 */
public interface CandoDownloadFileListener {

	/**
	 * Called when file download has failed
	 */
	public void onFailure();
	
	/**
	 * Called when file download has succeeded
	 * @param data
	 */
	public void onSuccess(byte[] data);
	
	/**
	 * Called periodically during download operation to indicate progress
	 * @param received
	 * @param total
	 */
	public void onProgress(long received, long total);

}
