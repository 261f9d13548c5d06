/*
 * App version constants, plus the SharedPreferences key names under which the data version, the
 * next update check and the last seen app version are stored.
 */
package ir.zallario.cakebank_candoo.data;

public final class Defs {
	// ================
	public static final Integer APPVERSION_CODE=12;
	public static final String APPVERSION_NAME="1.54.6";
	
	// ================
	public static final String PREF_INDEXVERSION = "datacurversion";
	public static final String PREF_NEXTUPDATECHECK = "nextupdatecheck";
	public static final String PREF_APPLASTVERSIONCODE = "applastversioncode";
	public static final String PREF_APPLASTVERSIONNAME = "applastversionname";
}
