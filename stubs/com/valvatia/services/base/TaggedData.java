/*
 * Stand-in for the host application's XML element: a name, attributes, text and child elements.
 * Documents are read with the JDK's own parser, and toString writes the element back as XML.
 */
package com.valvatia.services.base;

import com.valvatia.util.IXml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class TaggedData implements IXml {
    private String name;
    private String text;
    private Map attributes = new LinkedHashMap();
    private List children = new ArrayList();

    public TaggedData() {
    }

    public TaggedData(String name) {
        this.name = name;
    }

    /** Parses the document; its root element becomes this object. */
    public void setFromInputStream(InputStream in) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        attributes.clear();
        children.clear();
        readElement(this, root);
    }

    private static void readElement(TaggedData td, Element e) {
        td.name = e.getTagName();
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            td.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }
        StringBuilder sb = new StringBuilder();
        NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            org.w3c.dom.Node n = nodes.item(i);
            if (n instanceof Element) {
                TaggedData child = new TaggedData();
                readElement(child, (Element) n);
                td.children.add(child);
            } else if (n.getNodeType() == org.w3c.dom.Node.TEXT_NODE || n.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE) {
                sb.append(n.getNodeValue());
            }
        }
        td.setText(sb.toString());
    }

    public String getName() {
        return name;
    }

    /** The element's own text, trimmed, or null where it has none. */
    public String getText() {
        if (text == null || text.trim().length() == 0)
            return null;
        return text.trim();
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The named child's text, "" when it holds none, null when there is no such child. */
    public String getText(String childName) {
        TaggedData child = findElement(childName);
        if (child == null)
            return null;
        String s = child.getText();
        return s == null ? "" : s;
    }

    /** The attribute's value, or "" when the element lacks it. */
    public String getAttribute(String attrName) {
        String value = (String) attributes.get(attrName);
        return value == null ? "" : value;
    }

    public void setAttribute(String attrName, String value) {
        attributes.put(attrName, value);
    }

    public Map getAttributes() {
        return attributes;
    }

    public void setAttributes(Map map) {
        attributes = new LinkedHashMap(map);
    }

    public List getChildren() {
        return children;
    }

    public void addElements(List elements) {
        children.addAll(elements);
    }

    public TaggedData addElement(String childName) {
        TaggedData child = new TaggedData(childName);
        children.add(child);
        return child;
    }

    public TaggedData addChild(String childName) {
        return addElement(childName);
    }

    public TaggedData addChildWithText(String childName, String childText) {
        TaggedData child = addElement(childName);
        child.setText(childText);
        return child;
    }

    public TaggedData findElement(String childName) {
        for (Iterator it = children.iterator(); it.hasNext();) {
            TaggedData child = (TaggedData) it.next();
            if (child.getName().equals(childName))
                return child;
        }
        return null;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        write(sb, "");
        return sb.toString();
    }

    private void write(StringBuilder sb, String indent) {
        sb.append(indent).append('<').append(name);
        for (Iterator it = attributes.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            sb.append(' ').append(entry.getKey()).append("=\"").append(escape(String.valueOf(entry.getValue()))).append('"');
        }
        String s = getText();
        if (s == null && children.isEmpty()) {
            sb.append("/>\n");
            return;
        }
        sb.append('>');
        if (s != null)
            sb.append(escape(s));
        if (!children.isEmpty()) {
            sb.append('\n');
            for (Iterator it = children.iterator(); it.hasNext();) {
                ((TaggedData) it.next()).write(sb, indent + "  ");
            }
            sb.append(indent);
        }
        sb.append("</").append(name).append(">\n");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
