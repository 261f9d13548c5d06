/*
 * Checks that hXml parses byte arrays into DOM documents and reads node text as strings and
 * numbers. It also checks that malformed XML, a DOCTYPE and null input each give null instead of a
 * document.
 */
package ir.zallario.cakebank_candoo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class hXmlTest {

	/**
	 * Returns the first element with that tag, or null when there is none.
	 */
	private static Node child(Document doc, String tag) {
		return doc.getElementsByTagName(tag).item(0);
	}

	@Test
	public void parsesWellFormedXmlAndReadsTextAndNumbers() {
		Document doc = hXml.getDocument("<foodBox><Title>Cake</Title><Price> 250 </Price><Code>x1</Code></foodBox>"
				.getBytes(StandardCharsets.UTF_8));
		assertEquals("foodBox", doc.getDocumentElement().getNodeName());
		assertEquals("Cake", hXml.getString(child(doc, "Title")));
		// The spaces around "250" are accepted when reading the number.
		assertEquals(250, hXml.getInt(child(doc, "Price")));
		assertEquals(250L, hXml.getLong(child(doc, "Price")));
		// Non-numeric text reads as 0, and an absent node, passed in as null, also reads as 0.
		assertEquals(0, hXml.getInt(child(doc, "Code")));
		assertEquals(0L, hXml.getLong(child(doc, "Missing")));
	}

	@Test
	public void refusesMalformedXmlAndDoctype() {
		assertNull(hXml.getDocument("<foodBox><Title>".getBytes(StandardCharsets.UTF_8)));
		// A document that declares an external entity is refused as a whole and is not expanded.
		assertNull(hXml.getDocument(("<?xml version=\"1.0\"?><!DOCTYPE r [<!ENTITY e SYSTEM \"file:///etc/hostname\">]>"
				+ "<r>&e;</r>").getBytes(StandardCharsets.UTF_8)));
		assertNull(hXml.getDocument((byte[]) null));
	}
}
