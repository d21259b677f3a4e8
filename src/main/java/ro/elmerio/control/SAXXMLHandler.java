/*
 * A SAX content handler that collects a verification result and a notice number from one XML
 * stream. startElement clears the text buffer and, on a calendar element, creates a new
 * RaspunsVerif. characters appends text to the buffer. endElement copies the buffer into the fine
 * or color field, or into nrInstiintare. Tag names are matched ignoring case. fine and color
 * expect a calendar start tag to come before them.
 */
package ro.elmerio.control;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ro.elmerio.control.model.RaspunsVerif;

/**
 * SAX handler that reads the verification result (fine, color) and the notice number.
 *
 */
public class SAXXMLHandler extends DefaultHandler {

  private int start = 0, end = 0;

  private RaspunsVerif raspunsVerif;
  private String nrInstiintare;
  private String tempVal;

  public RaspunsVerif getRaspunsVerif() {
    return raspunsVerif;
  }

  public String getNrInstiintare() {
    return nrInstiintare;
  }

  // Event Handlers
  public void startElement(String uri, String localName, String qName,
                           Attributes attributes) throws SAXException {
    // reset
    tempVal = "";
    if (qName.equalsIgnoreCase("calendar")) {
      // Each calendar element replaces the previous object, so only the last one is returned.
      raspunsVerif = new RaspunsVerif();
    }
  }

  public void characters(char[] ch, int start, int length)
    throws SAXException {
    // Text split across several calls is joined; startElement resets it.
    tempVal += new String(ch, start, length);
  }

  public void endElement(String uri, String localName, String qName)
    throws SAXException {
    // Because the buffer is cleared at every start tag, a parent's end tag sees only the text
    // after its last child start tag.
    if (qName.equalsIgnoreCase("fine")) {
      raspunsVerif.setFine(tempVal);
    } else if (qName.equalsIgnoreCase("color")) {
      raspunsVerif.setColor(tempVal);
    } else if (qName.equalsIgnoreCase("instiintare")) {
      // The notice number is kept outside RaspunsVerif, so it is read even when no calendar
      // element appears.
      nrInstiintare = tempVal;
    }
  }
}
