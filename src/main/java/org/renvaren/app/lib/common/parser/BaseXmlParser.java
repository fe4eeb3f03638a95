package org.renvaren.app.lib.common.parser;

import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that reports each element by name: startElement with its attributes when it
 * opens, handleText with the text read inside it when it closes. Text around a child element
 * stays with the parent until the subclass takes it (getPrefix) and clears it (flushText).
 */
public abstract class BaseXmlParser extends DefaultHandler {
    private final Deque<String> elements = new ArrayDeque<String>();
    private final Deque<StringBuilder> texts = new ArrayDeque<StringBuilder>();
    private String prefix = "";

    protected abstract void startElement(String name, Attributes attributes);

    protected abstract void handleText(String name, String text);

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // A parser that is not namespace aware may leave localName empty, so the qualified name is
        // used then.
        String name = (localName == null || localName.isEmpty()) ? qName : localName;
        // This is read before the push, so it is the parent's text so far; the root gets "".
        prefix = texts.isEmpty() ? "" : texts.peek().toString();
        elements.push(name);
        // elements and texts are pushed and popped together, one entry per open element.
        texts.push(new StringBuilder());
        startElement(name, attributes);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Characters that arrive while no element is open are dropped.
        if (!texts.isEmpty())
            texts.peek().append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = elements.pop();
        // The element is popped before handleText, so getCurrentElement there gives the parent.
        handleText(name, texts.pop().toString());
    }

    @Override
    public void endDocument() {
        // Empties both stacks so the handler can read another document.
        elements.clear();
        texts.clear();
    }

    /**
     * The innermost open element; in handleText, the one enclosing the closed element ("" when
     * the root closes).
     */
    protected String getCurrentElement() {
        return elements.isEmpty() ? "" : elements.peek();
    }

    /** The text the enclosing element had read when the current element opened. */
    protected String getPrefix() {
        return prefix;
    }

    /** Drops the text read so far in the innermost open element. */
    protected void flushText() {
        if (!texts.isEmpty())
            texts.peek().setLength(0);
    }
}
