package org.renvaren.app.lib.common.parse;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.renvaren.app.lib.common.parser.BaseXmlParser;
import org.xml.sax.SAXException;

/**
 * Reads an XML document with the handler that the subclass creates for it.
 */
public abstract class Parser {
    protected abstract BaseXmlParser createHandler();

    public void parse(InputStream in) throws IOException, SAXException, ParserConfigurationException {
        // A new factory, parser and handler are made on each call, so one Parser can read several
        // documents in turn.
        SAXParserFactory.newInstance().newSAXParser().parse(in, createHandler());
    }
}
