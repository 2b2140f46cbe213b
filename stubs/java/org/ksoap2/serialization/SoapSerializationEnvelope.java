// Stand-in for the ksoap2 library (not served by any registry), written for this app:
// what HttpTransportSE sends (bodyOut, headerOut) and what it got back (bodyIn).
package org.ksoap2.serialization;

import org.kxml2.kdom.Element;

public class SoapSerializationEnvelope {
	public static final String ENV11 = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENV12 = "http://www.w3.org/2003/05/soap-envelope";

	/** 110 = SOAP 1.1, 120 = SOAP 1.2 */
	public final int version;
	public Object bodyOut;
	public Object bodyIn;
	public Element[] headerOut;
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		this.version = version;
	}

	/** The envelope namespace of this envelope's SOAP version. */
	public String getEnvelopeNamespace() {
		return version == 120 ? ENV12 : ENV11;
	}
}
