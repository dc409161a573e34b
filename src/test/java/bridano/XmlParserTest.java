/*
 * Tests XmlParser over char arrays: a stanza's name, attributes, entity-decoded text and nested
 * children, and the rule that a child without its closing tag is neither returned nor found. Each
 * parser spans a whole string through parse, and readNextChild refills a caller-supplied parser.
 */
package bridano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class XmlParserTest {

    private static XmlParser parse(String xml) {
        return new XmlParser(xml.toCharArray(), 0, xml.length());
    }

    @Test
    public void readsStanzaAttributesChildrenAndText() {
        XmlParser msg = parse("<message from='a@x/r' to=\"b@x\" type='chat'>"
                + "<thread>t1</thread><body>Tom &amp; &lt;Jerry&gt; &apos;hi&apos;</body>"
                + "<x xmlns='jabber:x:event'><composing/></x></message>");
        assertEquals("message", msg.readName());
        assertEquals("a@x/r", msg.readAttribute("from"));
        assertEquals("b@x", msg.readAttribute("to"));
        // An absent attribute reads as an empty string.
        assertEquals("", msg.readAttribute("id"));
        assertEquals("Tom & <Jerry> 'hi'", msg.findChild("body").readText());
        XmlParser x = msg.findChild("x");
        assertEquals("jabber:x:event", x.readAttribute("xmlns"));
        assertEquals("composing", x.findChild("composing").readName());
        // A missing child yields a parser whose name is empty.
        assertEquals("", msg.findChild("subject").readName());

        XmlParser child = new XmlParser();
        StringBuffer names = new StringBuffer();
        // The same child object is refilled on each call, and the loop ends once readNextChild
        // returns false after thread, body and x.
        while (msg.readNextChild(child)) {
            names.append(child.readName()).append(' ');
        }
        assertEquals("thread body x ", names.toString());
    }

    @Test
    public void incompleteChildIsNotReturned() {
        XmlParser iq = parse("<iq type='result'><query xmlns='jabber:iq:roster'><item jid='a'/>");
        XmlParser child = new XmlParser();
        // The query element is never closed, so no complete child exists.
        assertFalse(iq.readNextChild(child));
        assertEquals("", iq.findChild("query").readName());
        assertTrue(parse("<a><b/></a>").readNextChild(child));
    }
}
