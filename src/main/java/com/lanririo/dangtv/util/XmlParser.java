package com.lanririo.dangtv.util;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlParser {

	/**
	 * A parse failure is thrown as an IOException, which the caller already handles.
	 */
	public Document parseDocument(String xml) throws IOException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		} catch (SAXException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Text of the first element named tag under element, "" if there is none.
	 */
	public String getTagText(Element element, String tag) {
		NodeList list = element.getElementsByTagName(tag);
		if (list.getLength() == 0)
			return "";
		return list.item(0).getTextContent();
	}
}
