package com.evdafen.sa.utils;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Reads an XML document from a URL (HTTP GET) into a DOM; element names stay unprefixed.
 */
public class XmlFromUrlLoader {

	public static Document loadDocumentFromUrl(String url) throws Exception {
		// parse(String) takes the text as a URI to fetch, not as XML content.
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url);
	}
}
