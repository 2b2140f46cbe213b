// A small stand-in replacement for the app's discover web service (ws1.asmx), which can't be had.
// Answers the SOAP 1.1/1.2 operations CategorySelect and TaskSelect from a tab-separated data file,
// read on each request. Run: java stubs/webservice/DiscoverServer.java [port] [data-file]
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

public class DiscoverServer {
	static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/", SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8003;
		Path data = Path.of(args.length > 1 ? args[1] : "stubs/webservice/discover-data.tsv");
		HttpServer server = start(port, data);
		System.out.println("DiscoverServer listening on http://127.0.0.1:" + server.getAddress().getPort() + "/ws1.asmx");
	}

	/** Starts serving on 127.0.0.1:port (0 = a free port); stop it with stop(0). */
	public static HttpServer start(int port, Path data) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			try {
				handle(ex, data);
			} finally {
				ex.close();
			}
		});
		server.start();
		return server;
	}

	static void handle(HttpExchange ex, Path data) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			reply(ex, 405, "text/plain; charset=utf-8", "POST a SOAP request\n");
			return;
		}
		byte[] in = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String env = type.contains("soap+xml") ? SOAP12 : SOAP11, op = null;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = f.newDocumentBuilder();
			db.setErrorHandler(new DefaultHandler()); // throw, don't print
			Element root = db.parse(new ByteArrayInputStream(in)).getDocumentElement();
			env = SOAP12.equals(root.getNamespaceURI()) ? SOAP12 : SOAP11;
			for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
				if ("Body".equals(n.getLocalName())) {
					for (Node c = n.getFirstChild(); c != null && op == null; c = c.getNextSibling()) {
						op = c instanceof Element ? c.getLocalName() : null;
					}
				}
			}
		} catch (Exception e) {
			// not XML: fall back to the action below
		}
		String action = ex.getRequestHeaders().getFirst("SOAPAction");
		if (op == null && action == null && type.contains("action=")) {
			action = type.substring(type.indexOf("action=") + 7).split(";")[0];
		}
		if (op == null && action != null) {
			action = action.replace("\"", "");
			op = action.substring(action.lastIndexOf('/') + 1);
		}
		boolean v12 = env.equals(SOAP12);
		String ct = (v12 ? "application/soap+xml" : "text/xml") + "; charset=utf-8";
		String head = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + env + "\"><soap:Body>";
		if (!"CategorySelect".equals(op) && !"TaskSelect".equals(op)) {
			String why = xml("Unknown operation: " + op);
			reply(ex, 500, ct, head + (v12
					? "<soap:Fault><soap:Code><soap:Value>soap:Sender</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">" + why + "</soap:Text></soap:Reason></soap:Fault>"
					: "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + why + "</faultstring></soap:Fault>") + "</soap:Body></soap:Envelope>");
			return;
		}
		String json;
		try {
			json = "{\"code\":\"succeeded\",\"data\":" + str(select(op, data)) + "}";
		} catch (Exception e) {
			json = "{\"code\":\"failed\",\"desc\":" + str(String.valueOf(e)) + ",\"data\":\"\"}";
		}
		reply(ex, 200, ct, head + "<" + op + "Response xmlns=\"http://tempuri.org/\"><" + op + "Result>" + xml(json)
				+ "</" + op + "Result></" + op + "Response></soap:Body></soap:Envelope>");
	}

	/** {"count":N,"items":[...]} for the operation, from the data file's category or task lines. */
	static String select(String op, Path data) throws IOException {
		List<String> items = new ArrayList<>();
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			String[] c = line.split("\t");
			if (op.equals("CategorySelect") && c[0].equals("category")) {
				items.add("{\"id\":" + Long.parseLong(c[1].trim()) + ",\"name\":" + str(c[2]) + "}");
			} else if (op.equals("TaskSelect") && c[0].equals("task")) {
				items.add("{\"id\":" + Long.parseLong(c[1].trim()) + ",\"name\":" + str(c[2]) + ",\"date\":" + LocalDate.parse(c[3].trim()).toEpochDay()
						+ ",\"category-id\":" + Long.parseLong(c[4].trim()) + ",\"is-hot\":" + c[5].trim().equals("1") + "}");
			}
		}
		return "{\"count\":" + items.size() + ",\"items\":[" + String.join(",", items) + "]}";
	}

	/** A JSON string literal. */
	static String str(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			switch (ch) {
			case '"': b.append("\\\""); break;
			case '\\': b.append("\\\\"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			default: b.append(ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
			}
		}
		return b.append('"').toString();
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}
}
