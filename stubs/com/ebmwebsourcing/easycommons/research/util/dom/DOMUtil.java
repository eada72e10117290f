/*
 * Replacement for EBM WebSourcing's DOMUtil (no registry serves that library):
 * one shared, namespace-aware DOM document builder factory.
 */
package com.ebmwebsourcing.easycommons.research.util.dom;

import javax.xml.parsers.DocumentBuilderFactory;

public class DOMUtil {

	private static final DOMUtil INSTANCE = new DOMUtil();

	private final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

	private DOMUtil() {
		documentBuilderFactory.setNamespaceAware(true);
	}

	public static DOMUtil getInstance() {
		return INSTANCE;
	}

	public DocumentBuilderFactory getDocumentBuilderFactory() {
		return documentBuilderFactory;
	}
}
