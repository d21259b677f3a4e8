package ro.elmerio.control;

import android.util.Log;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import ro.elmerio.control.model.RaspunsVerif;

/**
 * Parser functions
 */

public class SAXXMLParser {
  /**
   * Returns null if parsing throws or no "calendar" element was seen. Callers must handle null.
   */
  public static RaspunsVerif parseRaspuns(InputStream is) {
    RaspunsVerif raspunsVerif = null;
    try {
      /* get a SAX parser from the SAX parser factory */
      SAXParserFactory spf = SAXParserFactory.newInstance();
      SAXParser sp = spf.newSAXParser();
      /* get the XMLReader of the SAXParser we created */
      XMLReader xr = sp.getXMLReader();
      // external entities are never resolved
      xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
      /* create a new ContentHandler and apply it to the XML-Reader */
      SAXXMLHandler saxXMLHandler = new SAXXMLHandler();
      // Both parsers use the same handler class, and each reads only one of its results.
      xr.setContentHandler(saxXMLHandler);

      /* ...and parse it with the XMLReader */
      xr.parse(new InputSource(is));

      // Reached only after a full parse; any exception leaves the result null.
      raspunsVerif = saxXMLHandler.getRaspunsVerif();
    } catch (Exception e) {
      e.printStackTrace();
      // Every exception is caught and logged under the "XML" tag. The stream is not closed here,
      // so the caller owns it.
      Log.d("XML", "SAXXMLParser: parse() failed");
    }

    // parsing has finished

    return raspunsVerif;
  }

  /**
   * Returns the text of the last "instiintare" element, or null if it is absent or parsing fails.
   */
  public static String parseNrInstiintare(InputStream is) {
    String nrInstiintare = null;
    try {
      /* get a SAX parser from the SAX parser factory */
      SAXParserFactory spf = SAXParserFactory.newInstance();
      SAXParser sp = spf.newSAXParser();
      /* get the XMLReader of the SAXParser we created */
      XMLReader xr = sp.getXMLReader();
      // external entities are never resolved
      xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
      /* create a new ContentHandler and apply it to the XML-Reader */
      SAXXMLHandler saxXMLHandler = new SAXXMLHandler();
      xr.setContentHandler(saxXMLHandler);

      xr.parse(new InputSource(is));
      nrInstiintare = saxXMLHandler.getNrInstiintare();
    } catch (Exception e) {
      e.printStackTrace();
      Log.d("XML", "SAXXMLParser: parse() failed");
    }

    return nrInstiintare;
  }
}
