/*
 * Logs each error to standard error with its stack trace, then, if the error carries a context,
 * stores the exception on the request as "wsp-exception", puts a "forward" to the error page into
 * the context and marks the error consumed. The page path is created lazily and defaults to
 * "/admin/errorPage.html" unless setPathToErrorFile ran first.
 */
package com.zenravia.error;

import com.anthonyeden.lib.config.Configuration;
import com.anthonyeden.lib.config.ConfigurationException;

import javax.servlet.http.HttpServletRequest;

import org.syrator.ErrorHandler;
import org.syrator.SyraTorContext;
import org.syrator.SyraTorError;

/**
 * Forwards errors to an HTML error page
 */
public class HtmlErrorHandler implements ErrorHandler {

  protected String pathToErrorFile;

  public String getPathToErrorFile() {
    if (pathToErrorFile == null) {
      pathToErrorFile = "/admin/errorPage.html";
    }
    return pathToErrorFile;
  }

  public void setPathToErrorFile(String path) {
    pathToErrorFile = path;
  }

  public void handleError(SyraTorError error, String path) {

    System.err.println(error.getError().toString());
    error.getError().printStackTrace();
  
    SyraTorContext context = error.getContext();
    // Without a context there is no request or forward target, so the error is only logged and
    // stays unconsumed.
    if ( context != null ) {
      //
      // Add parameters to the request so the error
      // page can display friendly error information
      //
      HttpServletRequest req = (HttpServletRequest) context.get("request");
      req.setAttribute("wsp-exception", error.getError());

      context.put("forward", getPathToErrorFile());
      error.setConsumed(true);
    }
  }

  public void configure(Configuration config) throws ConfigurationException {
    // nothing to configure
  }
}
