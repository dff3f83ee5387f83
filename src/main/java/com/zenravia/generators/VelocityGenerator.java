package com.zenravia.generators;

import com.anthonyeden.lib.config.Configuration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.exception.MethodInvocationException;
import org.syrator.SyraTorContext;
import org.syrator.Page;
import org.syrator.SiteContext;

/**
 * AbstractGenerator implementation for Velocity, the Java template system
 */
public class VelocityGenerator extends AbstractGenerator {
  /**
   * Velocity Generator Name
   */
   public static final String NAME = "velocity";

   /**
    * Logger
    */
   private static Log log = LogFactory.getLog(VelocityGenerator.class);


   /**
    * keys to paths within the velocity configuration
    */
    private final static String velocityKeys[] = {
                               "runtime.log",
                               "file.resource.loader.path",
                               "velocimacro.library"
                              };

  /**
   * Create new instance of VelocityGenerator
   */
  public VelocityGenerator() {
    super(NAME);
  }

  /**
   * Velocity is initialised with no properties when there is no configuration or it lacks
   * "velocity-properties", else with the properties file it names.
   */
  public void init(SiteContext site, Configuration configuration) throws Exception {
    super.init(site, configuration);

    Properties velocityProperties = new Properties();

    if (configuration == null) {
      Velocity.init(velocityProperties);
      return;
    }

    String propertiesPath = configuration.getChildValue("velocity-properties");

    if (propertiesPath == null) {
      Velocity.init(velocityProperties);
      return;
    }

    File propertiesFile = new File(propertiesPath);

    // Relative paths resolve against the site root, e.g. "conf/velocity.properties" becomes
    // root/conf/velocity.properties.
    if (!propertiesFile.isAbsolute()) {
      log.debug("Velocity properties path is not absolute.  Prepending root: " + getSiteContext().getRoot());
      propertiesFile = new File(getSiteContext().getRoot(), propertiesFile.getPath());
    }

    log.debug("Velocity properties file: " + propertiesFile);

    FileInputStream propertiesIn = new FileInputStream(propertiesFile);
    try {
      velocityProperties.load(propertiesIn);
    } finally {
      propertiesIn.close();
    }

    Configuration config = configuration.getChild("velocity-properties");
    if (config != null) {
      String relativePaths = config.getAttribute("relative-paths");
      // Set any relative paths to point to the site context root
      if ("true".equalsIgnoreCase(relativePaths)) {
        // loop through velocity properties
        for (int i=0; i < velocityKeys.length ; i++) {
          // check for the velocity properties
          String value = velocityProperties.getProperty(velocityKeys[i]);
          if ((value != null) && (value.trim().length() > 0)) {
            // check for absolute path names
            File file = new File(value);
            if (!file.isAbsolute()) {
              // For example "logs/velocity.log" becomes root/logs/velocity.log so Velocity finds
              // it whatever the working directory.
              file = new File(getSiteContext().getRoot(), file.getPath());
              velocityProperties.setProperty(velocityKeys[i], file.toString());
            }
          }
        }
      }
    }

    Velocity.init(velocityProperties);
  }

  public void generate(SyraTorContext context, Configuration config, OutputStream output) throws Throwable {
    Writer out = new OutputStreamWriter(output);
    Page page = (Page) context.get("page");
    Reader in = null;
    // With a nested generator its output becomes the template source; otherwise the page file is
    // read from the repository. Both are read as UTF-8.
    if ( config != null && config.getChild("generator") != null) {
      ByteArrayOutputStream tmpout = new ByteArrayOutputStream();
      subGenerate(context, config, tmpout);
      in = new InputStreamReader(new ByteArrayInputStream(
        tmpout.toByteArray()), "UTF-8");
    } else {
      in = new InputStreamReader(page.getRepository().getInputStream(page.getContentPath()), "UTF-8");
    }
    try {
      // The page path is the log tag for template errors.
      Velocity.evaluate(context, out, page.getPath(), in);
    } catch (MethodInvocationException ex) {
      // A method invoked as part of template evaluation failed.
      throw ex.getWrappedThrowable();
    } finally {
      // The writer buffers; without this flush rendered text could stay unwritten.
      out.flush();
      in.close();
    }
  }
}
