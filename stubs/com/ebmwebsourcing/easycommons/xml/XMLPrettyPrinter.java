/*
 * Replacement for EBM WebSourcing's XMLPrettyPrinter (no registry serves that library):
 * writes a DOM document as indented XML.
 */
package com.ebmwebsourcing.easycommons.xml;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class XMLPrettyPrinter {

	public static String prettyPrint(Document document) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		StringWriter xml = new StringWriter();
		transformer.transform(new DOMSource(document), new StreamResult(xml));
		return xml.toString();
	}
}
