/*
 * Shared string constants, each decoded from Base64 once when the class is first loaded and then
 * kept as plain text.
 */
package jp.selmelor.base.data;

import jp.selmelor.base.util.Base64Decoder;

public final class CommonStrings {
	
	public static final String asyncTaskClass = Base64Decoder.decode("YW5kcm9pZC5vcy5Bc3luY1Rhc2s=");
	public static final String zipMimeType = Base64Decoder.decode("YXBwbGljYXRpb24vemlw");
	public static final String marketDetailsUrl = Base64Decoder.decode("bWFya2V0Oi8vZGV0YWlscz9pZD0=");
	public static final String amazonAppsUrl = Base64Decoder.decode("YW16bjovL2FwcHMvYW5kcm9pZD9wPQ==");
	public static final String selmelorPackagePrefix = Base64Decoder.decode("anAuc2ZhcHBzLg==");
	
	/**
	 * PackageFlavor checks whether the running package name contains either of these markers as a
	 * substring anywhere in the name.
	 */
	public static final String proFlavorMarker = Base64Decoder.decode("cHJv");
	public static final String azFlavorMarker = Base64Decoder.decode("YXou");

	public static final String zeroText = Base64Decoder.decode("MA==");
	public static final String amazonStore = Base64Decoder.decode("QW1hem9u");
	public static final String packageScheme = Base64Decoder.decode("cGFja2FnZTo=");
	public static final String trueText = Base64Decoder.decode("dHJ1ZQ==");
	public static final String falseText = Base64Decoder.decode("ZmFsc2U=");
	public static final String shaAlgorithm = Base64Decoder.decode("U0hB");

	public static final String errorText = Base64Decoder.decode("RXJyb3I=");
	
}
