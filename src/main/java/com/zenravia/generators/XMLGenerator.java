package com.zenravia.generators;

import com.anthonyeden.lib.config.Configuration;
import com.zenravia.util.OutputFiller;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.xml.transform.Transformer;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.syrator.EditableContent;
import org.syrator.SyraTorContext;
import org.syrator.Page;
import org.syrator.SiteContext;

/**
 * Provides generation of XML files.
 * The XML file is transformed via an XSLT stylesheet
 */
public class XMLGenerator extends AbstractGenerator {

  /**
   * Logger
   */
  private static Log log = LogFactory.getLog(XMLGenerator.class);

  /**
   * Root for the stylesheet location
   */
  protected File stylesheetRoot;

  /**
   * Create basic XMLGenerator instance
   */
  public XMLGenerator() {
    this("xslt");
  }

  /**
   * Create named XMLGenerator instance
   * @param name - Name of generator
   */
  public XMLGenerator( String name ) {
    super(name);
  }

  /**
   * @param context - SyraTorContext for the current page
   * @param genConfig - sub-generator configuration
   * @param output - stream receiving the transformation result
   */
  public void generate( SyraTorContext context,
                        Configuration genConfig,
                        OutputStream output ) throws Throwable {
    StreamSource xmlSource = null;

    // genConfig must be non-null here. A nested generator's output becomes the XML source;
    // otherwise the page file is used.
    if ( genConfig.getChild("generator") != null) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      subGenerate(context, genConfig, out);
      xmlSource = new StreamSource(new ByteArrayInputStream(out.toByteArray()));
    } else {
      Page page = (Page) context.get("page");
      xmlSource = new StreamSource(page.getContentFile());
    }

    String style = genConfig.getChildValue("stylesheet");
    String useRequestParamsStr = genConfig.getChildValue("use-request-parameters");
    // Only the exact lowercase "true" enables passing request data.
    boolean useRequestParams = "true".equals(useRequestParamsStr);

    Transformer transformer = null;
    
    // Styles starting with "." resolve against the page file's directory, e.g. "./page.xsl" beside
    // the XML file.
    if (style != null && style.startsWith(".")) {
      // if the style file is a relative path, must resolve before feeding to TransformerManager      
      Page page = (Page) context.get("page");
      transformer = getSiteContext().getTransformerManager().get(page.getContentFile().getParentFile(), style);
    } else {
      transformer = getSiteContext().getTransformerManager().get(style); 
    }

    // Transformers come from a shared manager and carry parameters, so each use is serialised on
    // the instance.
    synchronized ( transformer ) {
      // Parameters from a previous request must not leak into this transformation.
      transformer.clearParameters();
      if ( useRequestParams ) {
        // Setting some other parameters that can be used
        // in the transformation stylesheet
        HttpServletRequest request =
          (HttpServletRequest) context.get("request");
        transformer.setParameter("requestURI", request.getRequestURI());
        // a request without a query string passes an empty one: a null parameter is refused
        transformer.setParameter("queryString", (request.getQueryString() == null) ? "" : request.getQueryString());

        // map parameters from the servlet request to the xslt transform
        Enumeration e = request.getParameterNames();
        while (e.hasMoreElements()) {
          String name = (String) e.nextElement();
          // Only the first value of a multi-valued request parameter is passed.
          transformer.setParameter(name, request.getParameter(name));
        }
      }
      
      StreamResult result = new StreamResult( output );
      try {
        transformer.transform( xmlSource, result );
      } finally {
        // Flushes whatever was written even when the transform fails.
        result.getOutputStream().flush();
      }
    }
  }

  /**
   * @param site - SiteContext of the site
   * @param configuration - Configuration object
   */
  public void init( SiteContext site, Configuration configuration )
    throws Exception {
    super.init(site, configuration);
    // Requires a "stylesheet-root" child; the value resolves against the site root.
    setStylesheetRoot( new File( site.getRoot(),
                                 configuration.getChildValue("stylesheet-root") ) );
  }

  /**
   * @return File object of stylsheet-root value
   */
  public File getStylesheetRoot() {
    return stylesheetRoot;
  }

  /**
   * @param root - File object of stylesheet-root
   */
  public void setStylesheetRoot( File root ) {
    stylesheetRoot = root;
  }

  /**
   * Adds the XSLT stylesheet as editable content after any content from nested generators.
   */
  public List getRelatedEditableContent(Page page, Configuration genConfig)
    throws Exception {
    List result = new ArrayList();

    List childContent = super.getRelatedEditableContent(page,genConfig);
    if (childContent!=null)
      result.addAll(childContent);

    String style = genConfig.getChildValue("stylesheet");
    // Reads the stylesheet by name directly; unlike generate, a "." prefix is not resolved against
    // the page directory.
    Reader reader = getSiteContext().getTransformerManager().getReader(style);
    StringWriter writer = new StringWriter();
    try {
      new OutputFiller().fill(reader,writer);
    } finally {
      reader.close();
      writer.close();
    }

    EditableContent content = new EditableContent();
        
    content.setContent(writer.toString());
    content.setContentRelationshipDisplayName("XSLT Stylesheet");
    content.setContentType("text/xsl");
    content.setPath(page.getPath());
    
    // The action identifier and stylesheet name let a later edit be routed back to this
    // stylesheet.
    content.putRequiredParameter(
      getSiteContext().getActionIdentifier(),"writeStylesheet");
    content.putRequiredParameter("stylesheet",style);
    
    result.add(content);
    return result;
  }
}
