// Stand-in for the ksoap2 library (not served by any registry), written for this app:
// posts a SoapSerializationEnvelope over HttpURLConnection and reads the reply into envelope.bodyIn.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class HttpTransportSE {
	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		envelope.bodyIn = null;
		byte[] request = write(envelope);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			c.setConnectTimeout(timeout);
			c.setReadTimeout(timeout);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			if (envelope.version == 120) {
				c.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8;action=\"" + soapAction + "\"");
			} else {
				c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
				c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			}
			c.setFixedLengthStreamingMode(request.length);
			OutputStream out = c.getOutputStream();
			out.write(request);
			out.close();
			int status = c.getResponseCode();
			byte[] reply = readAll(status >= 400 ? c.getErrorStream() : c.getInputStream());
			if (status < 400) {
				envelope.bodyIn = read(reply);
				return;
			}
			try {
				read(reply); // throws the SOAP Fault as an IOException, if there is one
			} catch (XmlPullParserException e) {
				// not SOAP: report the status below
			} catch (RuntimeException e) {
				// not SOAP either
			}
			throw new IOException("HTTP " + status + " " + c.getResponseMessage());
		} finally {
			c.disconnect();
		}
	}

	private static byte[] write(SoapSerializationEnvelope envelope) throws IOException {
		String env = envelope.getEnvelopeNamespace();
		SoapObject body = (SoapObject) envelope.bodyOut;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		XmlSerializer s = new KXmlSerializer();
		s.setOutput(bytes, "UTF-8");
		s.startDocument("UTF-8", null);
		s.setPrefix("soap", env);
		s.startTag(env, "Envelope");
		s.startTag(env, "Header");
		if (envelope.headerOut != null) {
			for (Element e : envelope.headerOut) {
				e.write(s);
			}
		}
		s.endTag(env, "Header");
		s.startTag(env, "Body");
		if (body != null) {
			String ns = body.getNamespace() == null ? "" : body.getNamespace();
			s.setPrefix("", ns);
			s.startTag(ns, body.getName());
			String childNs = envelope.dotNet ? ns : "";
			for (int i = 0; i < body.getPropertyCount(); i++) {
				if (!envelope.dotNet && ns.length() > 0) {
					s.setPrefix("", "");
				}
				String value = body.getPropertyAsString(i);
				s.startTag(childNs, body.getPropertyName(i));
				s.text(value == null ? "" : value);
				s.endTag(childNs, body.getPropertyName(i));
			}
			s.endTag(ns, body.getName());
		}
		s.endTag(env, "Body");
		s.endTag(env, "Envelope");
		s.endDocument();
		return bytes.toByteArray();
	}

	/** The first element inside Body, as a SoapObject; a Fault there is thrown as an IOException. */
	private static SoapObject read(byte[] reply) throws IOException, XmlPullParserException {
		XmlPullParser p = new KXmlParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(new ByteArrayInputStream(reply), null);
		p.nextTag();
		p.require(XmlPullParser.START_TAG, null, "Envelope");
		String env = p.getNamespace();
		while (p.nextTag() == XmlPullParser.START_TAG) {
			if (!"Body".equals(p.getName()) || !env.equals(p.getNamespace())) {
				readValue(p); // Header, skipped
				continue;
			}
			if (p.nextTag() != XmlPullParser.START_TAG) {
				return null; // empty Body
			}
			String ns = p.getNamespace(), name = p.getName();
			Object value = readValue(p);
			if ("Fault".equals(name) && env.equals(ns)) {
				// The fault is thrown as a plain IOException holding its text, whereas ksoap2
				// throws a SoapFault that carries the fault code and fault string in fields.
				throw new IOException("SOAP Fault: " + textOf(value));
			}
			return value instanceof SoapObject ? (SoapObject) value : new SoapObject(ns, name);
		}
		throw new XmlPullParserException("no SOAP Body in reply", p, null);
	}

	/** Reads the element the parser is on up to its end tag: its text, or a SoapObject of its element children. */
	private static Object readValue(XmlPullParser p) throws IOException, XmlPullParserException {
		SoapObject object = null;
		StringBuilder text = new StringBuilder();
		String ns = p.getNamespace(), name = p.getName();
		for (int type = p.next(); type != XmlPullParser.END_TAG; type = p.next()) {
			if (type == XmlPullParser.START_TAG) {
				if (object == null) {
					object = new SoapObject(ns, name);
				}
				String child = p.getName();
				object.addProperty(child, readValue(p));
			} else if (type == XmlPullParser.TEXT) {
				text.append(p.getText());
			} else if (type == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of reply", p, null);
			}
		}
		// A leaf element comes back as a String here, whereas ksoap2 gives a SoapPrimitive for a
		// simple value.
		return object != null ? object : text.toString();
	}

	private static String textOf(Object value) {
		if (!(value instanceof SoapObject)) {
			return String.valueOf(value).trim();
		}
		SoapObject o = (SoapObject) value;
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < o.getPropertyCount(); i++) {
			b.append(b.length() > 0 ? " " : "").append(textOf(o.getProperty(i)));
		}
		return b.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if (in != null) {
			try {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0; ) {
					b.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
		}
		return b.toByteArray();
	}
}
