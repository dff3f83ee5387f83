package com.zenravia.generators;

import com.anthonyeden.lib.config.Configuration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.DOMReader;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.syrator.SyraTorContext;
import org.syrator.Page;
import org.syrator.SiteContext;
import org.w3c.dom.Document;
import org.w3c.tidy.Tidy;

/**
 * Implements a simple XHTML generator
 */
public class XHtmlGenerator extends AbstractGenerator {
  /**
   * Logger
   */
  protected static final Log log = LogFactory.getLog(XHtmlGenerator.class);

  /**
   * Root for the stylesheet location
   */
  protected File stylesheetRoot;

  /**
   * Tidy - the HTML to XHTML converter
   */
  protected Tidy tidy;

  /**
   * OutputFormat
   */
  protected OutputFormat outputFormat;

  /**
   * org.dom4j.SAXReader
   */
  protected SAXReader saxReader;

  /**
   * org.dom4j.DOMReader
   */
  protected DOMReader domReader;

  /**
   * Create basic XHtmlGenerator instance
   */
  public XHtmlGenerator() {
    this("xhtml");
  }

  /**
   * Create named XHtmlGenerator instance
   * @param name - Name of generator
   */
  public XHtmlGenerator(String name) {
    super(name);
  }

  /**
   * @return the Tidy parser used for HTML to XHTML conversion
   */
  protected Tidy getTidy() {
    // Created lazily on first use with XML output on, so parseDOM yields a well-formed DOM that
    // DOMReader can convert.
    if ( tidy == null ) {
      tidy = new Tidy();
      tidy.setXmlOut(true);
      tidy.setCharEncoding(org.w3c.tidy.Configuration.UTF8);
    }
    return tidy;
  }

  /**
   * Overrides instance
   */
  protected void setTidy(Tidy newTidy) {
    tidy = newTidy;
  }

  /**
   * @param context - SyraTorContext for the current page
   * @param genConfig - sub-generator configuration
   * @param output - stream receiving the body content as XHTML
   */
  public void generate(SyraTorContext context, Configuration genConfig, OutputStream output)
    throws Throwable {
    InputStream in = null;
    // Nested generator output is parsed when configured; otherwise the file under the real page
    // root is read directly.
    if ( genConfig != null && genConfig.getChild("generator") != null) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      subGenerate(context, genConfig, out);
      in = new ByteArrayInputStream(out.toByteArray());
    } else {
      Page page = (Page) context.get("page");
      in = new FileInputStream( new File( getSiteContext().getRealPageRoot(),
                                          page.getContentPath() ) );
    }

    // Tidy repairs loose HTML into a DOM, which dom4j then wraps for navigation and writing.
    Document dom = null;
    try {
      dom = getTidy().parseDOM(in, null);
    } finally {
      in.close();
    }
    org.dom4j.Document doc = getDomReader().read(dom);
    // Only children of body are written, so head and the html wrapper are dropped; a document with
    // no body fails here.
    Element bodyElement = doc.getRootElement().element("body");
    XMLWriter writer = new XMLWriter( output, getOutputFormat() );
    Iterator iter = bodyElement.nodeIterator();
    while (iter.hasNext()) {
      Node element = (Node) iter.next();
      writer.write(element);
    }
    // Both flushes are needed: XMLWriter buffers internally and the caller's stream may too.
    writer.flush();
    output.flush();
  }

  /**
   * Set up the OutputFormat
   */
  protected OutputFormat getOutputFormat() {
    // Pretty-printed UTF-8 by default; replace with setOutputFormat for other formatting.
    if ( outputFormat == null ) {
      outputFormat = OutputFormat.createPrettyPrint();
      outputFormat.setEncoding("UTF-8");
    }
    return outputFormat;
  }

  /**
   * Overides instance
   */
  protected void setOutputFormat(OutputFormat newOutputFormat) {
    outputFormat = newOutputFormat;
  }

  /**
   * @return the lazily created org.dom4j.SAXReader
   */
  protected SAXReader getSAXReader () {
    // Created without validation so no DTD is checked; not used by generate, which goes through
    // Tidy and DOMReader.
    if ( saxReader == null ) {
      saxReader = new SAXReader(false); // no validation
    }
    return saxReader;
  }

  /**
   * Overrides instance
   */
  protected void setSAXReader(SAXReader newSaxReader) {
    saxReader = newSaxReader;
  }

  protected DOMReader getDomReader() {
    if ( domReader == null ) {
      domReader = new DOMReader();
    }
    return domReader;
  }

  public void init(SiteContext site, Configuration configuration)
    throws Exception {
    super.init(site, configuration);
  }
}
