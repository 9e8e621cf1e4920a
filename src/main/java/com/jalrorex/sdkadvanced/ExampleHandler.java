/*
 * Collects the text of seven named result elements from an XML reply into a ParsedExampleDataSet
 * while a SAX parser streams the document. startElement raises a flag for a recognized element
 * name, and characters appends text to one shared buffer only while any flag is up. endElement
 * passes the buffered text to the setter for that element and clears the buffer. getParsedData
 * returns the set built during the last parse.
 */
package com.jalrorex.sdkadvanced;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class ExampleHandler extends DefaultHandler {

	private boolean in_result = false;
	private boolean in_resmsg = false;
	private boolean in_message = false;
	private boolean in_auth = false;
	private boolean in_pnref = false;
	private boolean in_ext = false;
	private boolean in_GetAVSResult = false;

	private StringBuffer nodeData = new StringBuffer();

	/**
	 * Replaced in startDocument, so a handler reused for another document starts from a fresh set.
	 */
	private ParsedExampleDataSet myParsedExampleDataSet = new ParsedExampleDataSet();

	public ParsedExampleDataSet getParsedData() {
		return this.myParsedExampleDataSet;
	}

	@Override
	public void startDocument() throws SAXException {
		this.myParsedExampleDataSet = new ParsedExampleDataSet();
	}

	@Override
	public void endDocument() throws SAXException {
		// Nothing to do
	}

	/**
	 * Gets be called on opening tags like: <tag> Can provide attribute(s), when
	 * xml was like: <tag attribute="attributeValue">
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// Matches localName, which SAX leaves empty unless the parser is namespace-aware, so
		// elements are only recognized with that parser setting.
		if (localName.equals("Result"))
			this.in_result = true;
		else if (localName.equals("RespMSG"))
			this.in_resmsg = true;
		else if (localName.equals("Message"))
			this.in_message = true;
		else if (localName.equals("AuthCode"))
			this.in_auth = true;
		else if (localName.equals("PNRef"))
			this.in_pnref = true;
		else if (localName.equals("ExtData"))
			this.in_ext = true;
		else if (localName.equals("GetAVSResult"))
			this.in_GetAVSResult = true;

	}

	/**
	 * Gets be called on closing tags like: </tag>
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if (localName.equals("Result")) {
			this.myParsedExampleDataSet.setExtractedResultArrayList(this.nodeData.toString());
			this.in_result = false;
		} else if (localName.equals("RespMSG")) {
			this.myParsedExampleDataSet.setExtractedResMsgArrayList(this.nodeData.toString());
			this.in_resmsg = false;
		} else if (localName.equals("Message")) {
			this.myParsedExampleDataSet.setExtractedMessageArrayList(this.nodeData.toString());
			this.in_message = false;
		} else if (localName.equals("AuthCode")) {
			this.myParsedExampleDataSet.setExtractedAuthCodeArrayList(this.nodeData.toString());
			this.in_auth = false;
		} else if (localName.equals("PNRef")) {
			this.myParsedExampleDataSet.setExtractedPnrRefArrayList(this.nodeData.toString());
			this.in_pnref = false;
		} else if (localName.equals("ExtData")) {
			this.myParsedExampleDataSet.setExtractedExtDataArrayList(this.nodeData.toString());
			this.in_ext = false;
		} else if (localName.equals("GetAVSResult")) {
			this.myParsedExampleDataSet.setGetAVSResultArrayList(this.nodeData.toString());
			this.in_GetAVSResult = false;
		}

		// Cleared after every end tag, tracked or not, so each setter receives only the text
		// gathered since the previous end tag; for example, <Result>0</Result> passes "0" to
		// setExtractedResultArrayList.
		this.nodeData.setLength(0);
	}

	/**
	 * Gets be called on the following structure: <tag>characters</tag>
	 */
	@Override
	public void characters(char ch[], int start, int length) {
		// SAX may deliver one text node across several calls, so text is appended rather than
		// replaced.
		if (this.in_result || this.in_resmsg || this.in_message || this.in_auth || this.in_pnref || this.in_ext || this.in_GetAVSResult) {
			try {
				this.nodeData.append(ch, start, length);
			} catch (Exception e) {
				APIBLogs.e("ExampleHandler", " :raised in characters()..." + e.toString());
			}
		}
	}
}
