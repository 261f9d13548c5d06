package com.lannedor.cando.file;

import java.util.List;

/**
 * Used to communicate result of asynchronous getFileList operation.
 * 
 *
 */
public interface CandoGetFileListListener {

	/**
	 * Called when the asynchronous operation has failed.
	 */
	public void onFailure();
	
	/**
	 * Called when the asynchronous operation has succeeded.
	 * @param fileList
	 */
	public void onSuccess(List<CandoFileInfo> fileList);

}
