/*
 * Reads the update description XML into a map from each child tag of the root element to its
 * trimmed text.
 */
package com.zenlavex.rf.update;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;

/**
 * 解析服务器上的版本信息smarthome.xml:version、name、url、message、message_en
 */
public class ParseXmlService {

	public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inStream, null);
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			// Depth 2 means a direct child of the root. A repeated tag name overwrites the earlier
			// value in the map.
			if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
				String name = parser.getName();
				hashMap.put(name, parser.nextText().trim());
			}
		}
		return hashMap;
	}
}
