/*
 * Parses an XML file or stream into a DOM document with external entity resolution turned off,
 * then reads typed values from the first element carrying a given tag. Both constructors parse at
 * once and throw on malformed input, so a constructed object holds a parsed document. The int and
 * bool getters go through getNodeValueAsString and map missing or blank text to 0 or false.
 */
package com.lanleria.common.common;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlDocument 
{
	private Document document;
	
	public XmlDocument(File file) throws ParserConfigurationException, SAXException, IOException
	{	    
	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    disableExternalEntities(dbf);
	    DocumentBuilder db;
	    
		db = dbf.newDocumentBuilder();
		document = db.parse(file);
	}
	
	public XmlDocument(InputStream inputStream) throws ParserConfigurationException, SAXException, IOException
	{	    
	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    disableExternalEntities(dbf);
	    DocumentBuilder db;
	    
		db = dbf.newDocumentBuilder();
		document = db.parse(inputStream);
	}
	
	// Turns off external entity resolution where the parser supports it
	private static void disableExternalEntities(DocumentBuilderFactory dbf)
	{
		try
		{
			// Both calls share one catch, so if the first feature is rejected the second is not
			// attempted.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (ParserConfigurationException e)
		{
			// parser does not support these features
		}
	}
	
	public Element getDocumentElement()
	{
		return document.getDocumentElement();
	}
	
	public String getNodeValueAsString(Element element, String tagName) 
	{
		// Searches all descendants in document order, not only direct children, and uses the first
		// hit; example: <a>5</a> gives 5, while <a/> gives null.
		NodeList list = element.getElementsByTagName(tagName);
		if(list.getLength() > 0 && list.item(0).hasChildNodes()) 
		{
			Node node = list.item(0);
			// Only the first child node counts: text split by a comment, or starting with a child
			// element, gives part of the text or null.
			return node.getFirstChild().getNodeValue();
		}
		
		return null;
	}
	
	public int getNodeValueAsInt(Element element, String tagName) 
	{
		String value = getNodeValueAsString(element, tagName);
		// Example: a blank or missing value gives 0, " 42 " gives 42, and non-numeric text throws
		// NumberFormatException.
		return (value==null || value.trim().length()<=0) ? 0 : Integer.parseInt(value.trim());
	}
	
	public boolean getNodeValueAsBool(Element element, String tagName) 
	{
		String value = getNodeValueAsString(element, tagName);
		// Missing or blank values give false. Otherwise only "true" in any case, or "1", counts as
		// true, once the surrounding whitespace is trimmed.
		return (value==null || value.trim().length()<=0) ? false : "true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim());
	}
}
