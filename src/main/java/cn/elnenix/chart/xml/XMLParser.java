/*
 * Holds one DOM document that load, createDocument or createDocumentFromModel fill, and that the
 * other methods read, edit and write back. Reads run XPath expressions against the whole document
 * or a given element, and setValue builds missing ancestors along a slash-separated path before
 * writing. Saving and toString both serialise through transform, and save reuses the name last
 * recorded in fileName.
 */
package cn.elnenix.chart.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLParser {
    /**
     * Name last given to load(String) or saveAs, which both create-and-save methods call; stream
     * loading leaves it unchanged.
     */
    protected String fileName;

    /**
     * Evaluates key relative to element, so "item" matches only its children; an XPath error or
     * non-element match is printed and the elements collected so far are returned.
     */
    public Vector<Element> getElementKeys(Element element, String key) {
        Vector<Element> res = new Vector<Element>();
        try {
            XPath xpath = XPathFactory.newInstance().newXPath();
            NodeList nl = (NodeList) xpath.evaluate(key, element, XPathConstants.NODESET);
            for (int i = 0; i < nl.getLength(); i++)
                res.add( (Element) nl.item(i));
        } catch (Exception e) {
    		System.err.println(e);
        }
        return res;
    }
    
    /**
     * Returns the first match under element, or null when nothing matches or evaluation fails.
     */
    public Element getElementKey (Element element,String key) {
    	Element res = null;
        try {
            XPath xpath = XPathFactory.newInstance().newXPath();
            res = (Element) xpath.evaluate(key, element, XPathConstants.NODE);
        } catch (Exception e) {
    		System.err.println(e);
        }
    	return res;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The document all key-based methods query; null until a load or create method runs, and
     * replaced whole by each of them.
     */
    private Document xmlDocument;

    /**
     * Errors are swallowed without output, so a bad expression looks the same as no match.
     */
    public Element getElement(String key) {
    	Element res = null;
        try {
            XPath xpath = XPathFactory.newInstance().newXPath();
            res = (Element) xpath.evaluate(key, xmlDocument,
                                           XPathConstants.NODE);
        } catch (Exception e) {
        }
        return res;
    }

    public Vector<Element> getElementsList(String key) throws XPathExpressionException {
        XPath xpath = XPathFactory.newInstance().newXPath();
        Vector<Element> res = new Vector<Element>();
		// With no document or an empty one, an empty list is returned instead of evaluating.
		if (key != null && xmlDocument!=null && xmlDocument.getChildNodes().getLength()>0) {
			NodeList nl = (NodeList) xpath.evaluate(key, xmlDocument, XPathConstants.NODESET);
			for (int i = 0; i < nl.getLength(); i++)
				res.add((Element) nl.item(i));
		}
		return res;
    }
    public void clearElementsList(String key) throws XPathExpressionException{
    	XPath xpath = XPathFactory.newInstance().newXPath();
		if (key != null){
			NodeList nl = (NodeList) xpath.evaluate(key, xmlDocument, XPathConstants.NODESET);
			Node temp;
			for(int i=0;i<nl.getLength();i++){
				temp = nl.item(i);
				// matched nodes may be nested, so detach each from its own parent
				temp.getParentNode().removeChild(temp);
			}
		}
    }
    
    /**
     * Sorts ascending by attr parsed as the type as; Collections.sort is stable, so equal values
     * keep document order.
     */
    public Vector<Element> getElementsListSortedByAttribute(String key,String attr,Class<?> as) throws XPathExpressionException{
    	Vector<Element> res = getElementsList(key);
    	if(res!=null){
    		Collections.sort(res, new ElementComparator(attr,as));
    	}
    	return res;	
    }
    
    public Vector<Element> getElementsListSortedByAttribute(String key,String attr,Class<?> as,boolean asc) throws XPathExpressionException{
    	Vector<Element> res = getElementsList(key);
    	if(res!=null){
    		Collections.sort(res,new ElementComparator(attr,as,asc));
    	}
    	return res;
    }

    /**
     * Returns the whole text content of the first match, including nested elements' text; an
     * absent element throws with the key in the message.
     */
    public String getValue(String key) throws XPathException {
        Element e = getElement(key);
        if (e == null) {
            throw new XPathException(key + "not found");
        }
        return e.getTextContent();
    }

    /**
     * Parses with a default builder, neither validating nor namespace-aware; the name is recorded
     * before parsing, so it changes even if the parse fails.
     */
    public void load(String fileName) throws ParserConfigurationException,
            SAXException, IOException {
        this.fileName = fileName;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        File file = new File(fileName);
        xmlDocument = db.parse(file);
    }

    /**
     * Leaves fileName as it was, so a later save targets the earlier name, or null if none was
     * set.
     */
    public void load(InputStream stream) throws ParserConfigurationException,
            SAXException, IOException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = dbf.newDocumentBuilder();
        xmlDocument = db.parse(stream);
    }

    public void save() throws TransformerException {
        saveAs(fileName);
    }

    public void saveAs(String fileName) throws TransformerException {
        // A failed write is thrown, so the caller knows the file was not saved.
        this.fileName = fileName;
        transform(xmlDocument, new StreamResult(new File(fileName)));
    }

    /**
     * Returns false and changes nothing for a null element, so getElement's result can be passed
     * straight in.
     */
    public boolean setAttribute(Element e, String name, String value) {
        boolean valid = false;
        if (e != null)
            valid = true;
        if (valid) {
            e.setAttribute(name, value);
        }
        return valid;
    }

    /**
     * Creates missing ancestors first: for /a/b/c when only /a exists, it recurses to put b under
     * /a, then c under /a/b, and finally appends childName to the new c.
     */
    public Element createChildInElement(String key, String childName) {
    	Element result=null;
        Element root = getElement(key);
        boolean valid = false;
        if (root != null)
            valid = true;
        if (!valid) {
        	// Each step strips the last /segment; if no prefix matches, the prefix runs out of
        	// slashes and substring throws StringIndexOutOfBoundsException.
        	String upKey = key.substring(0, key.lastIndexOf("/"));
            String newKey = key.substring(key.lastIndexOf("/") + 1, key.length());
            result = createChildInElement(upKey, newKey);
            if (result != null)
                result = createChildInElement(key, childName);
        } else {
            result = xmlDocument.createElement(childName);
            root.appendChild(result);
        }
        return result;
    }

    /**
     * Replaces the first match's text, creating it and missing ancestors when absent; false means
     * creation returned null.
     */
    public boolean setValue(String key, String value) {
        Element element = getElement(key);
        if (element == null)
            element = createElement(key);
        if (element != null) {
            element.setTextContent(value);
        }
        return element != null;
    }

    /**
     * Splits key at its last slash, e.g. /cfg/port into /cfg and port, and appends a new element
     * even if that path already matches.
     */
    public Element createElement(String key) {
        Element res = null;
        if (key != null && key.trim().length() > 0) {
            String upKey = key.substring(0, key.lastIndexOf("/"));
            String newKey = key.substring(key.lastIndexOf("/") + 1, key.length());
            res = createChildInElement(upKey, newKey);
        }
        return res;
    }
    
 
    /**
     * The element is attached nowhere, so the caller must append it; key is a tag name, not a
     * path.
     */
    public Element createElementInDocument(String key){
    	Element res = null;
        if(xmlDocument != null)
        	res = xmlDocument.createElement(key);
        return res;
    }

    @Override
    public String toString() {
        return toString(xmlDocument);
    }

    /**
     * Works for any node, not only the document; a transform error is printed and whatever was
     * written so far is returned.
     */
    public String toString(Node n) {
    	StringWriter res = new StringWriter();
    	try {
    		transform(n, new StreamResult(res));
    	} catch (TransformerException e) {
    		System.err.println(e);
    	}
    	return res.toString();
    }
    
    /**
     * An identity transformer copies the node indented and encoded in the JVM's file.encoding, so
     * saved bytes depend on that platform setting.
     */
    private void transform(Node s, Result r) throws TransformerException {
    	TransformerFactory tFactory;
		tFactory = TransformerFactory.newInstance();
		Transformer transformer = tFactory.newTransformer();
    	transformer.setOutputProperty(OutputKeys.INDENT, "yes");
    	transformer.setOutputProperty(OutputKeys.ENCODING,System.getProperty("file.encoding"));
    	// The identity transform drops the doctype node, so its ids are handed over as output keys.
    	DocumentType tp = (s instanceof Document) ? ((Document) s).getDoctype() : null;
    	// Each id is passed only when present, so a doctype with just a system id still gets its
    	// SYSTEM declaration.
    	if (tp != null && tp.getPublicId() != null)
    		transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, tp.getPublicId());
    	if (tp != null && tp.getSystemId() != null)
    		transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, tp.getSystemId());
    	transformer.transform(new DOMSource(s), r);
    }

    public XMLParser() {
    }

    public Document getXmlDocument() {
        return xmlDocument;
    }

    public void createDocument(String fileName, String root) throws ParserConfigurationException, TransformerException {
        createDocument(root);
        saveAs(fileName);
    }

    public void createDocument(String root) throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        DOMImplementation impl = builder.getDOMImplementation();
        xmlDocument = impl.createDocument(null, root, null);
    }
    //related with DTD files

    public void createDocumentFromModel(String dtd, String id, String fileName, String root) throws ParserConfigurationException, TransformerException {
        // Saves at once; the DTD is only referenced by the doctype, never read or checked against.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        DOMImplementation impl = builder.getDOMImplementation();
        // The doctype is named after the root, with id as its public id and dtd as its system id.
        DocumentType tp = impl.createDocumentType(root, id, dtd);

        xmlDocument = impl.createDocument(null, root, tp);
        saveAs(fileName);
    }

    /**
     * Checks the file on disk, not the in-memory document, so unsaved edits are not checked; a
     * violation throws SAXException.
     */
    public void validate(String schemaFileName, String fileName) throws
            SAXException, IOException {
       
        // 1. Lookup a factory for the W3C XML Schema language
        String schemaLang = "http://www.w3.org/2001/XMLSchema";
        SchemaFactory factory = SchemaFactory.newInstance(schemaLang);

        // 2. Compile the schema. 
        
        Schema schema = factory.newSchema(new StreamSource(schemaFileName));
      
        // 3. Get a validator from the schema.
        Validator validator = schema.newValidator();
        
        // 4. Check the document
        
        validator.validate(new StreamSource(fileName));

    }
    
    /**
     * Text is trimmed first; anything other than true in any case gives false instead of an error.
     */
    public boolean getAsBoolean(String key) throws XPathException{
    	return Boolean.parseBoolean(getValue(key).trim());
    }
    
    /**
     * The numeric getters all trim and parse: an absent element throws XPathException, unparsable
     * text NumberFormatException.
     */
    public float getAsFloat(String key) throws NumberFormatException ,XPathException{
    	return Float.parseFloat(getValue(key).trim());
    }
    
    public double getAsDouble(String key) throws NumberFormatException ,XPathException{
    	return Double.parseDouble(getValue(key).trim());
    }
    
    public long getAsLong(String key) throws NumberFormatException ,XPathException{
    	return Long.parseLong(getValue(key).trim());
    }
    
    public int getAsInt(String key) throws NumberFormatException ,XPathException{
    	return Integer.parseInt(getValue(key).trim());
    }
    
    public short getAsShort(String key) throws NumberFormatException ,XPathException{
    	return  Short.parseShort(getValue(key).trim());
    }
    
    /**
     * Only -128 to 127 parse, so 200 throws NumberFormatException rather than wrapping.
     */
    public byte getAsByte(String key) throws NumberFormatException ,XPathException{
    	return Byte.parseByte(getValue(key).trim());
    }

    public boolean elementExists(String key) {
        return getElement(key) != null;
    }

    public Element getRoot(){
    	return xmlDocument!=null ? xmlDocument.getDocumentElement():null;
    }
    
    /**
     * Appends without any path lookup; parent must belong to this document, or the DOM rejects the
     * append with a DOMException.
     */
    public Element createChildInElement(Element parent,String childName){
    	Element child = xmlDocument.createElement(childName);
    	parent.appendChild(child);
    	return child;
    }
}
