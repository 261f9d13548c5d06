package ir.zallario.cakebank_candoo.api;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * XML helpers: parse into a DOM Document (DOCTYPE refused) and read a node's text as a string or
 * a number.
 */
public final class hXml {

	/**
	 * Returns null when the stream is null or does not hold a well-formed document.
	 */
	public static final Document getDocument(final InputStream data) {
		if (data == null)
			return null;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations so external entities are never resolved
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return dbf.newDocumentBuilder().parse(data);
		}
		catch (Exception e) {
			return null;
		}
	}

	public static final Document getDocument(final byte[] data) {
		return data == null ? null : getDocument(new ByteArrayInputStream(data));
	}

	public static final String getString(final Node node) {
		return node == null ? null : node.getTextContent();
	}

	/**
	 * 0 when the trimmed text is not a number.
	 */
	public static final int getInt(final Node node) {
		// The cast keeps the low 32 bits, so 4294967297 gives 1.
		return (int) getLong(node);
	}

	public static final long getLong(final Node node) {
		try {
			// A null node throws here and yields 0, as does text like "12x". Surrounding spaces
			// are trimmed, so " 12 " gives 12.
			return Long.parseLong(getString(node).trim());
		}
		catch (Exception e) {
			return 0;
		}
	}
}
