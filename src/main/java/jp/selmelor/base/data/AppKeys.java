/*
 * Holds the app's shared keys, action names, file paths and defaults, most of them decoded from
 * Base64 once when the class is first loaded. Path constants are built by joining earlier
 * constants. Several public static fields get no value here and are filled in by other code at run
 * time. The defaultValues map is assigned only by an instance initializer, so it exists only after
 * a concrete subclass of this abstract class has been constructed.
 */
package jp.selmelor.base.data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.selmelor.base.AppResources;
import jp.selmelor.base.util.Base64Decoder;
import jp.selmelor.base.database.SqlStrings;

public abstract class AppKeys {
	
	public static final String noneValue = Base64Decoder.decode("bm9uZQ==");
	
	public static final String activeAction = Base64Decoder.decode("anAuc2ZhcHBzLmFjdGl2ZQ==");
	public static final String inactiveAction = Base64Decoder.decode("anAuc2ZhcHBzLmluYWN0aXZl");
	public static final String finishAction = Base64Decoder.decode("anAuc2ZhcHBzLmZpbmlzaA==");
	public static final String stateRequestAction = Base64Decoder.decode("anAuc2ZhcHBzLnN0YXRlcmVxdWVzdA==");
	
	public static final String moduleKeyboard = Base64Decoder.decode("bW9kdWxlX2tleWJvYXJk");
    public static final String moduleOnOff = Base64Decoder.decode("bW9kdWxlX29uX29mZg==");
    public static final String moduleSpecifiedApps = Base64Decoder.decode("bW9kdWxlX3NwZWNpZmllZF9hcHBz");
    public static final String modulePinning = Base64Decoder.decode("bW9kdWxlX3Bpbm5pbmc=");
    public static final String restart = Base64Decoder.decode("cmVzdGFydA==");
    
    public static final String actionBootCompletedDelay = Base64Decoder.decode("QUNUSU9OX0JPT1RfQ09NUExFVEVEX0RFTEFZ");
    
    public static final String extraProductId = Base64Decoder.decode("RVhUUkFfUFJPRFVDVF9JRA==");
    public static final String extraPurchaseResult = Base64Decoder.decode("RVhUUkFfUFVSQ0hBU0VfUkVTVUxU");
	public static final String extraOpenPermissionOverlay = Base64Decoder.decode("RVhUUkFfT1BFTl9QRVJNSVNTSU9OX09WRVJMQVk=");
    
	public static final String journalSuffix = Base64Decoder.decode("LWpvdXJuYWw=");
	
    public static final String sharedPrefsDir = Base64Decoder.decode("c2hhcmVkX3ByZWZzLw==");
    public static final String preferencesXmlSuffix = Base64Decoder.decode("X3ByZWZlcmVuY2VzLnhtbA==");
    public static final String servicePrefsXml = Base64Decoder.decode("c2VydmljZXByZWZzLnhtbA==");
    /**
     * Static fields initialize in textual order, so each joined path must come after the constants
     * it uses. servicePrefsPath is just the directory text followed by the file name, with no
     * separator added beyond what the decoded parts already contain.
     */
    public static final String servicePrefsPath = sharedPrefsDir + servicePrefsXml;
    
    public static final String databasesDir = Base64Decoder.decode("ZGF0YWJhc2VzLw==");
    /**
     * Depends on SqlStrings.DB_NAME already being set when AppKeys initializes. journalPath then
     * appends its suffix to this full path.
     */
    public static final String databaseDirPath = databasesDir + SqlStrings.DB_NAME;
    public static final String journalPath = databaseDirPath + journalSuffix;
    
    public static final String assist = Base64Decoder.decode("YXNzaXN0");
	public static final String keyboard = Base64Decoder.decode("a2V5Ym9hcmQ=");
	public static final String specifiedApps = Base64Decoder.decode("c3BlY2lmaWVkYXBwcw==");
	public static final String installer = Base64Decoder.decode("aW5zdGFsbGVy");
	public static final String pinning = Base64Decoder.decode("cGlubmluZw==");

	public static final String onOffModulePackage = Base64Decoder.decode("anAuc2ZhcHBzLm9ub2ZmbW9kdWxl");
	public static final String azOnOffModulePackage = Base64Decoder.decode("anAuc2ZhcHBzLmF6Lm9ub2ZmbW9kdWxl");

	/**
	 * These mutable statics get no value in this class, so they stay null until other code sets
	 * them, and readers must allow for that.
	 */
	public static String primaryText;
	public static String secondaryText;
	public static byte[] encodedBytes;
	public static Class<?> firstClass;
	public static Class<?> secondClass;
	public static Class<?> thirdClass;
	public static Class<?> fourthClass;
	public static String extraText;
	
	public static Class<?> proServiceClass;
	public static Class<?> serviceClass;
	public static Class<?> settingsClass;
	public static String settingsFragmentName;
	public static String publicKey;
	public static String proPublicKey;
	public static String standardPublicKey;
	
	public static final String encodedValue = Base64Decoder.decode("cWxmOWx5WERhakwrUldLUTluRjdMaitZUUJnPQ==");
	
	/**
	 * An anonymous HashSet subclass filled by its instance initializer. The reference is final,
	 * but the set can still be changed, and adding an entry it already holds leaves it unchanged.
	 */
	public static final Set<String> excludedEntries = new HashSet<String>(){
		{
			add(Base64Decoder.decode("VTF4bDhaK1I3LzN6dXEza3k1YkM1MlNRSWkwPQ=="));
			add(Base64Decoder.decode("djU0R01KcnorVVhWU3VtY2tiWGJIUnErVFFVPQ=="));
		}
	};
	
    public static Map<String, Object[]> defaultValues;
    public static final String autoStartKey = Base64Decoder.decode("YXV0b19zdGFydA==");
    public static final String themeChangeKey = Base64Decoder.decode("dGhlbWVfY2hhbmdl");
    public static final String autoStartDelayKey = Base64Decoder.decode("YXV0b19zdGFydF9kZWxheQ==");
    public static final String backupKey = Base64Decoder.decode("YmFja3Vw");
    public static final String restoreKey = Base64Decoder.decode("cmVzdG9yZQ==");
    public static final String importKey = Base64Decoder.decode("aW1wb3J0");
    public static final String resetKey = Base64Decoder.decode("cmVzZXQ=");
    
    {
        AppKeys.defaultValues = new HashMap<String,Object[]>(){
			{
                // Each entry maps a preference key to an array whose first element is an integer
                // code; where there is a second element, it is a related key or an array resource
                // id. The Integer[] values are accepted as Object[] through array covariance, so
                // storing a non-Integer into them later throws ArrayStoreException.
                put(autoStartKey, new Object[] { 2, autoStartDelayKey });
                put(autoStartDelayKey, new Integer[] { 0, AppResources.ArrayResources.entries_auto_start_delay_preference });
                put(themeChangeKey, new Integer[] { 0, AppResources.ArrayResources.entries_theme_preference });
		        put(backupKey, new Integer[] { 4 });
		        put(restoreKey, new Integer[] { 4 });
		        put(importKey, new Integer[] { 4 });
		        put(resetKey, new Integer[] { 4 });
            }
        };
    }
	
}
