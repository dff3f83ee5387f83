package com.zenravia.error;

import com.anthonyeden.lib.config.Configuration;
import com.anthonyeden.lib.config.ConfigurationException;

import java.io.FileNotFoundException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.syrator.ErrorHandler;
import org.syrator.SyraTorContext;
import org.syrator.SyraTorError;

/**
 * Handles errors caused by a requested page (filename path) that does not exist.
 */
public class FileNotFoundErrorHandler implements ErrorHandler {

  /**
   * Error page path; null means the default from getPathToErrorFile is used on first read.
   */
  protected String pathToErrorFile;

  public String getPathToErrorFile() {
    if (pathToErrorFile == null) {
      pathToErrorFile = "/admin/error404.html";
    }
    return pathToErrorFile;
  }

  public void setPathToErrorFile(String path) {
    pathToErrorFile = path;
  }

  /**
   * Acts only when the error or its direct cause is a FileNotFoundException; other errors are left
   * unconsumed for later handlers.
   */
  public void handleError(SyraTorError error, String path) {
    Throwable ex = error.getError();
    if (ex instanceof FileNotFoundException
        || ex.getCause() instanceof FileNotFoundException) {

      error.getError().printStackTrace();

      SyraTorContext context = error.getContext();

    //
    // Add parameters to the request so the error
    // page can display friendly error information
    //
      HttpServletRequest req = (HttpServletRequest) context.get("request");
      // just pass the error on so the page can describe in more detail
      req.setAttribute("wsp-exception", 
                       error.getError());
      // Set even outside edit mode, so any page rendered for this request can show the missing
      // path.
      req.setAttribute("pathNotFound", path);

      // Only edit-mode sessions are forwarded and the error consumed; otherwise the error stays
      // unconsumed.
      if (isEditable(error.getContext())) {
      //
      // In edit mode, forward to the error page
      //
        context.put("forward", getPathToErrorFile());
        error.setConsumed(true);
      } 
    }
  }

  /**
   * True only when a session exists and carries an "editMode" attribute of any non-null value.
   */
  protected boolean isEditable(SyraTorContext context) {
    boolean result = false;
    HttpSession session = (HttpSession) context.get("session");
    if (session != null && session.getAttribute("editMode") != null) {
      result = true;
    }
    return result;
  }

  public void configure(Configuration config) throws ConfigurationException {
    // nothing to configure
  }
}
