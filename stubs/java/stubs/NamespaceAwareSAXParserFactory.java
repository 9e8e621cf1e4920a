/*
 * Android host stand-in: Android's SAX parsers report element local names, which the gateway
 * reply handler matches on; the JDK's fill them only when namespace-aware. Named by
 * -Djavax.xml.parsers.SAXParserFactory, this factory hands out the JDK's parsers, always
 * namespace-aware.
 */
package stubs;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class NamespaceAwareSAXParserFactory extends SAXParserFactory {
    private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

    public NamespaceAwareSAXParserFactory() {
        jdk.setNamespaceAware(true);
        super.setNamespaceAware(true);
    }

    /**
     * Ignored, so a call with false still leaves the factory and its parsers namespace-aware.
     * SAXParserFactory would record the setting.
     */
    @Override
    public void setNamespaceAware(boolean awareness) {
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return jdk.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        jdk.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return jdk.getFeature(name);
    }
}
