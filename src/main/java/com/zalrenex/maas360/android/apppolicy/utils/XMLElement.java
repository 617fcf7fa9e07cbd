/*
 * Abstract serializable base whose one abstract method builds a DOM element for the object, plus
 * static helpers that create, parse and serialize documents and read node text. Each helper uses
 * the default JAXP factories, and an element built by a subclass can be filled with
 * addChildElement.
 */
package com.zalrenex.maas360.android.apppolicy.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public abstract class XMLElement implements Serializable {
    private static final long serialVersionUID = -424709948473707121L;

    public abstract Element toXMLElement(Document document);

    /**
     * Turns an empty string into null so callers can treat empty and missing alike;
     * whitespace-only strings are returned unchanged.
     */
    public static String getNulledString(String value) {
        return (value == null) || (value.length() == 0) ? null
                : value;
    }

    /**
     * Reads only the first child's value. It gives "" for a null or childless node, and null when
     * that first child is an element, since DOM elements have no node value.
     */
    protected static String getNodeValue(Node node) {
        return (node != null) && (node.hasChildNodes()) ? node
                .getFirstChild().getNodeValue() : "";
    }

    /**
     * parent must belong to document, because DOM rejects nodes from another document. The text is
     * stored as a single text node child.
     */
    public void addChildElement(Document document,
            Element parent, String tagName, String text) {
        Element child = document.createElement(tagName);
        child.appendChild(document.createTextNode(text));
        parent.appendChild(child);
    }

    /**
     * A default Transformer copies the tree unchanged into bytes, which are decoded with the
     * platform default charset. Any failure returns "".
     */
    public static String toString(Document document) {
        String result = "";
        try {
            TransformerFactory transformerFactory = TransformerFactory
                    .newInstance();
            Transformer transformer = transformerFactory
                    .newTransformer();
            DOMSource source = new DOMSource(document);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            StreamResult streamResult = new StreamResult(
                    outputStream);
            transformer.transform(source, streamResult);
            result = new String(outputStream.toByteArray());
        }
        catch (Exception e) {
        }
        return result;
    }

    public static Document getNewDocument()
            throws ParserConfigurationException {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
                .newInstance();
        DocumentBuilder documentBuilder = documentBuilderFactory
                .newDocumentBuilder();
        Document document = documentBuilder.newDocument();
        return document;
    }

    /**
     * Malformed input propagates as SAXException and read errors as IOException.
     */
    public static Document parseXML(InputStream inputStream)
            throws IOException, ParserConfigurationException, SAXException {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
                .newInstance();
        DocumentBuilder documentBuilder = documentBuilderFactory
                .newDocumentBuilder();
        Document document = documentBuilder.parse(inputStream);
        return document;
    }
}
