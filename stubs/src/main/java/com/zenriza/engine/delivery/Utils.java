package com.zenriza.engine.delivery;

import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the engine's delivery file reader (outside code). A delivery file here is:
 * <pre>
 * &lt;delivery name="load" id="D1" processId="P1" configurations="dev prod" externalized="true"&gt;
 *   &lt;parameter name="TARGET" value="dwh"/&gt;
 *   &lt;connection name="src" type="jdbc"&gt;&lt;param name="url" value="jdbc:h2:mem:x"/&gt;&lt;/connection&gt;
 * &lt;/delivery&gt;
 * </pre>
 */
public class Utils {

	/**
	 * Fills delivery from the file and returns it. The stand-in reads no path, variables or class
	 * loader: those arguments are ignored.
	 */
	public static Delivery parseDelivery(InputStream in, String path, Map<String, String> variables,
			ClassLoader loader, Delivery delivery) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		delivery.name = attribute(root, "name");
		delivery.id = attribute(root, "id");
		delivery.processId = attribute(root, "processId");
		delivery.configurationCode = attribute(root, "configurations");
		delivery.externalized = Boolean.parseBoolean(root.getAttribute("externalized"));
		NodeList parameters = root.getElementsByTagName("parameter");
		for (int i = 0; i < parameters.getLength(); i++) {
			Element parameter = (Element) parameters.item(i);
			delivery.parameters.put(parameter.getAttribute("name"), parameter.getAttribute("value"));
		}
		NodeList connections = root.getElementsByTagName("connection");
		for (int i = 0; i < connections.getLength(); i++) {
			Element element = (Element) connections.item(i);
			Delivery.Connection connection = new Delivery.Connection(attribute(element, "name"), attribute(element, "type"));
			NodeList params = element.getElementsByTagName("param");
			for (int j = 0; j < params.getLength(); j++) {
				Element param = (Element) params.item(j);
				connection.getConnectionParam().put(param.getAttribute("name"), param.getAttribute("value"));
			}
			delivery.connection.add(connection);
		}
		return delivery;
	}

	private static String attribute(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}
}
