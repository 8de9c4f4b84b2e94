/*
 * Scans a compiled XML resource event by event for the tag that declares a given preference key
 * and returns that tag's defaultValue attribute as raw text.
 */
package jp.selmelor.base.preference;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;

import jp.selmelor.base.util.Base64Decoder;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlDefaultValues{
	
	/**
	 * Marks a key attribute holding a resource reference; the rest of such a value is parsed as an
	 * integer ID and resolved with getString before comparing.
	 */
	private static final String resourceRefPrefix = Base64Decoder.decode("QA==");

	/**
	 * @param context	コンテキスト
	 * @param tagName	タグ名
	 * @param prefName 関連のあるPreferenceのkey名
	 * @param resId XMLファイルのリソースID
	 * @return XMLファイルにセットされたdefaultValue
	 */
	public static String findXmlDefaultValue(Context context, String tagName, String prefName, int resId) {
		// Returns the defaultValue of the first tag named tagName whose key matches prefName, or null.
		XmlResourceParser parser = context.getResources().getXml(resId);
		String xmlDefaultValue = null;
		try {
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (name.equals(tagName)) {
						xmlDefaultValue = null;
						boolean isSearchedTag = false;
						// Every attribute is read, so key and defaultValue match in either order.
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if (parser.getAttributeName(i).equals(Base64Decoder.decode("a2V5"))
									&& (parser.getAttributeValue(i).indexOf(resourceRefPrefix)==-1 ? 
											prefName.equals(parser.getAttributeValue(i))
											: prefName.equals(context.getString(Integer.parseInt(
													parser.getAttributeValue(i).replaceAll(resourceRefPrefix, "")))))){
								isSearchedTag = true;
							}
							if (parser.getAttributeName(i).equals(Base64Decoder.decode("ZGVmYXVsdFZhbHVl"))) {
								xmlDefaultValue = parser.getAttributeValue(i);
							}
						}
						if (isSearchedTag) {
							break;
						}
						// Cleared after a non-matching tag so its default never reaches the
						// return; the loop ends with null when no tag matches.
						xmlDefaultValue = null;
					}
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.toString();
		} catch (IOException e) {
			e.toString();
		} catch (Exception e) {
			e.toString();
		}
		// The parser is closed once, after the loop or any caught exception.
		parser.close();
		return xmlDefaultValue;
	}
}
