/*
 * Turns the file service's XML list into CandoFileInfo objects using a DOM parser. parse returns
 * an empty list for null or blank input and null if parsing throws. Otherwise it takes every
 * contents element below the root, reads its id, appId and contentInfo children through getText,
 * and keeps only entries with a non-blank id.
 */
package com.lannedor.cando.file;

import android.os.Build;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Parses response received from /files-web/service 
 * 
 *
 */
class XMLFileInfoParser {

	List<CandoFileInfo> parse(String xml) {
		List<CandoFileInfo> res = new ArrayList<CandoFileInfo>();
		try {
			if(xml == null || xml.trim().length() == 0) {
				return res;
			}
			DocumentBuilderFactory dbf;
			dbf = DocumentBuilderFactory.newInstance();
			try {
				// reject DOCTYPE declarations so external entities are never resolved
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch(ParserConfigurationException e) {
				
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource(new StringReader(xml));
			Document d = db.parse(is);
			Element root = d.getDocumentElement();
			NodeList nl = root.getElementsByTagName("contents");
			if(nl != null) {
				for(int i=0;i<nl.getLength();i++) {
					Node n = nl.item(i);
					String id = "";
					String contentInfo = "";
					String appId = "";
					// Child names match case-insensitively; a repeated child overwrites the
					// earlier value, and a missing one stays empty.
					for(int pi=0;pi<n.getChildNodes().getLength();pi++) {
						Node p = n.getChildNodes().item(pi);
						if(p.getNodeName().equalsIgnoreCase("id")) {
							id = getText(p);
						}
						else if(p.getNodeName().equalsIgnoreCase("appId")) {
							appId = getText(p);
						}
						else if(p.getNodeName().equalsIgnoreCase("contentInfo")) {
							contentInfo = getText(p);
						}
					}
					// Entries without an id are dropped, so the list may be shorter than the
					// number of contents elements.
					if(id.trim().length() != 0) {
						CandoFileInfo fi = new CandoFileInfo(id, appId, contentInfo);
						res.add(fi);
					}
				}
			}
		}
		catch(Exception e) {
			res = null;
		}
		return res;
	}
	
	
	private static String getText(Node node) {
		String v = "";
                if (node == null) {
                }
		else if(Build.VERSION.SDK_INT >= 8) {
			v = node.getTextContent();			
		}
		else {
			NodeList children = node.getChildNodes();
			if(children.getLength() > 0) {
				v = children.item(0).getNodeValue();
			}
		}
                return v;
	}
        
}
