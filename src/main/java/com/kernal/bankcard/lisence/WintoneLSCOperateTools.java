package com.kernal.bankcard.lisence;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;

/**
 * 读取设备授权文件 <SD>/AndroidWT/bankcard.lsc:
 * {@code <lsc><device id="…" sno="…" ano="…"/>…</lsc>}, one element per activated device.
 */
public class WintoneLSCOperateTools {

	/** the record for deviceId, or null when the file or the record is missing */
	public static WintoneLSCXMLInformation ReadAuthFile(String deviceId) {
		try {
			FileInputStream in = new FileInputStream(new Common().getSDPath() + "/AndroidWT/bankcard.lsc");
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
					if (e == XmlPullParser.START_TAG && "device".equals(parser.getName())
							&& deviceId != null && deviceId.equals(parser.getAttributeValue(null, "id"))) {
						WintoneLSCXMLInformation information = new WintoneLSCXMLInformation();
						information.deviceIdString = deviceId;
						information.snoString = parser.getAttributeValue(null, "sno");
						information.anoString = parser.getAttributeValue(null, "ano");
						return information;
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
