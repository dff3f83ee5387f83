/*
 * Copies the current page's content from its repository to the output stream byte for byte,
 * through the OutputFiller held by this generator.
 */
package com.zenravia.generators;

import com.anthonyeden.lib.config.Configuration;
import com.zenravia.util.OutputFiller;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.syrator.SyraTorContext;
import org.syrator.Page;

/**
 * Implements a simple file dump generator.
 */
public class FileGenerator extends AbstractGenerator {

  /**
   * File Generator Name
   */
  public static final String  NAME = "file";

  /**
   * Logger
   */
  private static Log log = LogFactory.getLog(FileGenerator.class);

  /**
   * Class which fills the output
   */
  protected OutputFiller outputFiller = new OutputFiller();

  /**
   * Create a new instance of FileGenerator
   */
  public FileGenerator() {
    super(NAME);
  }


  /**
   * Subclasses can override this to copy with a different filler.
   */
  protected OutputFiller getOutputFiller() {
    return outputFiller;
  }

  public void generate(SyraTorContext context, Configuration config, OutputStream output)
      throws Exception {
    Page page = (Page) context.get("page");
    InputStream in = null;
    try {
      in = page.getRepository().getInputStream(page.getContentPath());
      // A repository that returns no stream yields empty output instead of an exception.
      if (in != null) {
        getOutputFiller().fill(in, output);
      }      
    } finally {
      // The input is closed and the output flushed even when the copy throws, so any partial
      // output is still flushed.
      if (in != null) {
        in.close();
      }
      output.flush();
    }
  }
}
