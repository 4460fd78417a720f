/*
 * Builds an AppConfig from XML in one pass on the caller's thread, then sends it through the
 * handler so that the app id check in ConfigHandlerCallback runs on the handler's thread. When the
 * document has no config element with both appId and payWay, nothing is sent and the caller gets
 * the exception instead.
 */
package cn.evnefen.dmbillsdk;

import android.os.Handler;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the decrypted config:
 * <pre>
 * &lt;config appId="" appName="" companyName="" servicePhone="" payWay=""&gt;
 *   &lt;pricingPoint key="" billingId="" price="" propName=""/&gt;
 * &lt;/config&gt;
 * </pre>
 * and hands the AppConfig to the handler as the object of message 0.
 */
class ConfigParser {

	static void parse(InputStream in, Handler handler) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		AppConfig config = null;
		// Every event is visited up to the end of the document, but only start tags are acted on.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			// A second config element replaces the first, together with any pricing points already
			// read into it.
			if (parser.getName().equals("config")) {
				config = new AppConfig();
				config.appId = parser.getAttributeValue(null, "appId");
				config.appName = parser.getAttributeValue(null, "appName");
				config.companyName = parser.getAttributeValue(null, "companyName");
				config.servicePhone = parser.getAttributeValue(null, "servicePhone");
				config.payWay = parser.getAttributeValue(null, "payWay");
			} else if (parser.getName().equals("pricingPoint") && config != null) {
				// Pricing points that come before any config element fail the config != null check
				// and are dropped.
				PricingPoint pp = new PricingPoint();
				pp.setBillingId(parser.getAttributeValue(null, "billingId"));
				pp.setPrice(parser.getAttributeValue(null, "price"));
				pp.setPropName(parser.getAttributeValue(null, "propName"));
				// A repeated key overwrites the earlier point, and a missing key attribute stores
				// the point under a null key, which HashMap accepts.
				config.pricingPoints.put(parser.getAttributeValue(null, "key"), pp);
			}
		}
		if (config == null || config.appId == null || config.payWay == null) {
			throw new IllegalArgumentException("config has no appId or payWay");
		}
		handler.sendMessage(handler.obtainMessage(0, config));
	}
}
