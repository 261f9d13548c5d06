package com.lannedor.cando.file;

/**
 * Contains the information of an application distribution package (sync).
 * 
 *
 */
public class CandoFileInfo {

	
	String id;
	String appId;
	String contentInfo;
	
	/**
	 * Fields are stored as given. The parser only builds one with a non-blank id, while appId and
	 * contentInfo may be empty strings.
	 */
	public CandoFileInfo(String id, String appId, String contentInfo) {
		super();
		this.id = id;
		this.appId = appId;
		this.contentInfo = contentInfo;
	}
	
	/**
	 * Unique identifier uniquely representing the desired piece of content
	 * within a specified application
	 * @return
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Identifier of the application, content belongs to
	 * @return
	 */
	public String getAppId() {
		return appId;
	}
	
	/**
	 * Descriptive information about the content
	 * @return
	 */
	public String getContentInfo() {
		return contentInfo;
	}
	
}
