package com.zenravia.servlet;

import com.rensadex.users.User;
import com.rensadex.users.UserManagerException;
import com.zenravia.WSPException;
import com.zenravia.WspRuntimeException;
import com.zenravia.modules.soapserver.WSPPublishingServiceImpl;
import com.zenravia.web.Browser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.syrator.ErrorHandler;
import org.syrator.SyraTorContext;
import org.syrator.SyraTorError;
import org.syrator.SyraTorModule;
import org.syrator.Page;
import org.syrator.SiteContext;
import org.syrator.action.ActionManager;
import org.syrator.util.CharacterEncodingMap;
import org.syrator.util.LogSystem;
import org.syrator.util.URLUtilities;

public class WspEngine {

    public static final String CONTEXT_ATTR_NAME = "wspEngine";

	public static final String USERNAME_SESSION_ATTRIBUTE = "username";

    private static Log log = LogFactory.getLog(WspEngine.class);

    /**
     * the SyraTor Engine instance
     */

    private SiteContext siteContext;

    private ServletContext servletContext;

    public WspEngine(ServletContext inServletContext) {
        // The "wsp-config" init parameter may be absent; it is passed to SiteContext as it is.
        String configFile = inServletContext.getInitParameter("wsp-config");
        servletContext = inServletContext;

        // getRealPath can return null when the web application is not expanded on disk, and in
        // that case new File fails here.
        String rootPath = inServletContext.getRealPath("/");
        File root = new File(rootPath);

        File webInfPath = new File(root, "WEB-INF");

        log.debug("Context root: " + root);

        try {
            siteContext = new SiteContext(root, configFile);
            siteContext.setWebInfPath(webInfPath);
            // the SOAP publishing service, deployed under Axis in this web application, serves this site
            WSPPublishingServiceImpl.setSiteContext(siteContext);
        } catch(Exception e) {
            log.error("Error in SiteContext load(),: " + e.getMessage());
            // A failed site load aborts construction, so the engine is never registered in the
            // servlet context.
            throw new WspRuntimeException("Error in SiteContext load(): ", e);
        }

        // Startup action failures are logged but do not stop the engine from being registered.
        try {
            ActionManager actionManager = siteContext.getActionManager();
            actionManager.executeStartupActions();
        } catch (Exception e) {
            log.error(e.getMessage());
            e.printStackTrace();
        }

        // The engine registers itself so that filters sharing this servlet context reuse one
        // instance.
        inServletContext.setAttribute(CONTEXT_ATTR_NAME, this);
    }

    private void forward(String inPath, HttpServletRequest inRequest, HttpServletResponse inResponse, boolean inExecuteActions, boolean inHandleErrors) throws IOException, ServletException {
        render(inPath, inRequest, inResponse, inExecuteActions, inHandleErrors);
    }

    protected boolean optionalReroute(SyraTorContext inContext, HttpServletRequest inRequest, HttpServletResponse inResponse) throws Exception {
        String reroute = null;

        // "redirect" takes precedence. If the "redirect" key is present but null, "forward" is not
        // checked at all.
        if (inContext.containsKey("redirect")) {
            reroute = (String)inContext.get("redirect");

            if (reroute != null) {
                log.debug("Redirecting to: " + reroute);
                inResponse.sendRedirect(reroute);
                return true;
            }
        }
        else if (inContext.containsKey("forward")) {
            reroute = (String)inContext.get("forward");

            if (reroute != null) {
                log.debug("Forwarding to: " + reroute);
                // The forwarded render handles errors on the same request and response, but runs no
                // actions: the request's action parameters would forward again.
                forward(reroute, inRequest, inResponse, false, true);
                return true;
            }
        }

        return false;
    }

    public void render(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        String path = URLUtilities.getPathWithoutContext(request.getContextPath(), request.getRequestURI(), siteContext.getDefaultPage());

        render(path, request, response, true, true);
    }

    /**
     * processes templates and serves them out.
     */
    public void render(String path, HttpServletRequest request, HttpServletResponse response) throws Exception {
        render(path, request, response, true, true);
    }

    /**
     * processes templates and serves them out. When handleErrors is true, errors are passed
     * to the configured error handlers. When handleErrors is false, the error handlers are
     * skipped and an exception is thrown unless the error has been consumed, protecting
     * against deep nesting of errors
     */
    public void render(String path, HttpServletRequest request, HttpServletResponse response, boolean executeActions, boolean handleErrors) throws ServletException, IOException {
        // Only reachable if this object was created without a site context, because the
        // constructor throws when SiteContext fails to load; the request is answered with a plain
        // notice instead of a failure.
        if(siteContext == null) {
            response.getWriter().print("<html>Server is not initialized, please check the logs for errors</html>");
            return;
        }

        CharacterEncodingMap charMap = siteContext.getCharacterEncodingManager().getMap(path);

        /*
         * Servlets 2.3 introduced a way to specify the request character encoding
        */
        if (requireVersion(2, 3)) {
            request.setCharacterEncoding(charMap.getRequestEncoding());
        }

        Page content = null;

        // The output stream is fetched once and shared through the context, so actions and page
        // generation write to the same stream.
        OutputStream out = response.getOutputStream();

        // set up the context
        SyraTorContext context = null;

        try {
            // set up the context
            context = createSyraTorContext(request, response, out);

            content=siteContext.getPageManager().getPage(path);
            // A reference to the Page object so that actions can get at it.
            context.put("page", content);

            // Reserved-name checking is turned on only after "page" is stored, so the engine's own
            // entries are in place before actions run against the context.
            context.enableCheckReservedNames(this);

            String mimetype = getMimeTypeWithCharset(content.getMimeType(), charMap.getResponseEncoding());

            response.setContentType(mimetype);

            ActionManager actionManager = siteContext.getActionManager();

            // Actions run global first, then path, then request-parameter actions. After each
            // stage a "redirect" or "forward" left in the context ends the request, so later
            // stages never run.
            if(executeActions) {
                log.info("Executing global actions.");
                actionManager.executeGlobalActions(context);
                if(optionalReroute(context, request, response)) {
                    return;
                }

                log.info("Executing path actions.");
                actionManager.executePathActions(path, context);
                if(optionalReroute(context, request, response)) {
                    return;
                }

                // Execute action given as parameter. There may be more than one action parameter, so execute all
                log.info("Executing parameter actions.");

                // The parameter may repeat, so every value is executed in order until one of them
                // sets a reroute.
                String[] actionNames = request.getParameterValues(siteContext.getActionIdentifier());
                if (actionNames != null) {
                    for (int i = 0; i < actionNames.length; i++) {
                        actionManager.execute(actionNames[i], path, context);
                        if(optionalReroute(context, request, response)) {
                            return;
                        }
                    }
                }
            }

            // check to make sure the user has permission to view the page
            User user = getCurrentUser(request.getSession(true));
            String userString = (user == null) ? "Anonymous user" : "User " + user.getUserName();
            if (content.isViewableBy(user)) {
                log.debug(userString + " can view " + path);

                // Put the content to be used in pages that use copyDecorator
                context.put("content", content);

                // A missing page either throws, which goes to the error handlers, in edit mode, or
                // sends 404 and ends the request here.
                if (!checkForContent(path, content, response, request)) {
                    return;
                }

                // execute actions associated with this page
                content.executeActions(context);

                // Page-level actions get a last chance to reroute; if they do, no page is
                // generated, but the stream is still flushed and closed.
                if(!optionalReroute(context, request, response)) {
                    // generate the page
                    siteContext.generatePage(path, context, out, 0);
                }
                out.flush();
                out.close();
            }
            else {
                log.debug(userString + " cannot view " + path);
                // Send status code 401 (Unauthorized)
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            }
        } catch (Throwable e) {
            // Every Throwable, including Errors, is wrapped in a WSPException so the error
            // handlers always receive one type.
            WSPException wspError = null;

            if (e instanceof WSPException) {
                wspError = (WSPException) e;
            } else {
                wspError = new WSPException(e);
            }

            SyraTorError error = new SyraTorError(wspError, context);
            Iterator iter = siteContext.getErrorHandlers(path).iterator();

            // With handleErrors false, no handler runs and the error is rethrown unless already
            // consumed. Handler-driven forwards pass false so that a failing error page cannot
            // recurse.
            while (handleErrors && iter.hasNext()) {
                ErrorHandler handler = (ErrorHandler) iter.next();
                handler.handleError(error, path);

                try {
                    // The first handler that puts a "forward" into the context wins, and any later
                    // handlers are skipped. A failure while forwarding is not handled again but is
                    // thrown out as a ServletException.
                    if(context != null && context.get("forward") != null) {
                        forward((String) context.get("forward"), request, response, false, false);
                        return;
                    }
                } catch (Exception ex2) {
                    log.error("In Errorhandler we discovered a sub error");
                    throw new ServletException(ex2);
                }
            }

            // Errors that no handler marked as consumed reach the container as a ServletException.
            if(!error.isConsumed()) {
                throw new ServletException(e);
            }
        }
    }

    /**
     * sets up the SyraTorContext with the appropriate session
     * information: request, response, session, User, Browser objects,
     * etc ...
     *
     * @param request - from the servlet API
     * @param response - from the servlet API
     * @param out - the output stream of the response
     */
    protected SyraTorContext createSyraTorContext(HttpServletRequest request, HttpServletResponse response, OutputStream out) throws Exception {
        HttpSession session = request.getSession(true);
        SyraTorContext context = new SyraTorContext(this);

        // the basic objects
        context.put("request" , request);
        context.put("response" , response);
        context.put("session" , session);
        context.put("application" , servletContext);
        context.put("out", out);

        // the utility classes
        context.put("url_util" , new URLUtilities(request, response, this));
        context.put("syslog", LogSystem.syslog);

        // current site
        context.put("site" , siteContext);

        // the browser object
        Browser browser = new Browser(request.getHeader("User-Agent"));
        context.put("browser" , browser);

        // user profile
        User user = getCurrentUser(session);
        context.put("user" , user);

        // add a pagefinder buffet to the context
        context.put("pages", siteContext.createPageFinder(context));

        return context;
    }

    /**
     * returns the current user associated with the session
     *
     * @param inSession - the current http session
     */
    protected User getCurrentUser(HttpSession inSession) throws UserManagerException {
        // Looks up the user by the "username" session attribute, which may be null when no one is
        // logged in.
        return siteContext.getUserManager().getUser((String)inSession.getAttribute(USERNAME_SESSION_ATTRIBUTE));
    }

    protected boolean checkForContent(String path, Page content, HttpServletResponse response, HttpServletRequest request) throws Throwable {
        if (content != null && !content.exists()) {
            if(request.getSession().getAttribute("editMode") != null) {
                throw new WSPException(new FileNotFoundException(path), path);
            } else {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
            return false;
        }
        return true;
    }

    /**
     * Creates a usable MIME content header including character-set
     * information.
     *
     * @param inMimeType - The MIME type of the content.
     * @param inResponseEncoding - The output encoding to be used.
     * @return A Content-Type String for use in an HTTP header.
     */
    private String getMimeTypeWithCharset(String inMimeType, String inResponseEncoding) {
        // For example, "text/html" and "UTF-8" give "text/html; charset=UTF-8".
        StringBuffer sOut = new StringBuffer();
        sOut.append(inMimeType);
        sOut.append("; charset=");
        sOut.append(inResponseEncoding);
        return sOut.toString();
    }

    /**
     * Returns true if the servlet container supports at least the given servlet API version.
     */
    private boolean requireVersion(int major, int minor) {
        ServletContext context = getServletContext();

        // For example, a 2.4 container satisfies requireVersion(2, 3), and a 3.0 container passes
        // on the major version alone.
        return (context.getMajorVersion() > major) || ((context.getMajorVersion() == major) && (context.getMinorVersion() >= minor));
    }

    public void destroy() {
        // Shutdown actions run before the modules are destroyed. An exception stops the remaining
        // modules from being destroyed.
        try {
            ActionManager actionManager = siteContext.getActionManager();
            actionManager.executeShutdownActions();

            Iterator iter = siteContext.getModules().iterator();
            while(iter.hasNext()) {
                SyraTorModule module = (SyraTorModule)iter.next();

                module.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ServletContext getServletContext() {
        return servletContext;
    }

    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }
}
