package com.zenravia.action;

import com.rensadex.users.User;
import com.zenravia.WSPException;

import java.util.Map;

import org.syrator.Page;
import org.syrator.Repository;
import org.syrator.SiteContext;

/**
 * The common parts of commands: the site, parameters, the user and the repository of a path.
 */
public abstract class AbstractCommand implements Command {

    protected SiteContext fieldSiteContext;

    public void setSiteContext(SiteContext inSiteContext) {
        fieldSiteContext = inSiteContext;
    }

    public SiteContext getSiteContext() {
        return fieldSiteContext;
    }

    /**
     * @return the parameter as a String (the first value of a repeated one)
     * @throws WSPException when it is missing
     */
    protected String getRequiredParameter(Map inParameters, String inName) throws WSPException {
        String value = getParameter(inParameters, inName);
        if (value == null) {
            throw new WSPException("Could not find required parameter \"" + inName + "\"");
        }
        return value;
    }

    /**
     * @return the parameter as a String (the first value of a repeated one), or null
     */
    protected String getParameter(Map inParameters, String inName) {
        Object value = inParameters.get(inName);
        if (value instanceof String[]) {
            String[] values = (String[]) value;
            return (values.length == 0) ? null : values[0];
        }
        return (String) value;
    }

    /**
     * @return all values of a parameter, empty when it is missing
     */
    protected String[] getParameterValues(Map inParameters, String inName) {
        Object value = inParameters.get(inName);
        if (value == null) {
            return new String[0];
        }
        return (value instanceof String[]) ? (String[]) value : new String[] { (String) value };
    }

    /**
     * @return the required "path" parameter
     */
    protected String getPath(Map inParameters) throws WSPException {
        return getPath(inParameters, "path");
    }

    /**
     * @return the required site path held by the named parameter
     */
    protected String getPath(Map inParameters, String inName) throws WSPException {
        return getRequiredParameter(inParameters, inName);
    }

    protected User getUser(Map inState) {
        return (User) inState.get("user");
    }

    /**
     * @return the repository of the page at the path
     */
    protected Repository getRepository(String inPath) throws WSPException {
        try {
            Page page = getSiteContext().getPageManager().getPage(inPath);
            return page.getRepository();
        } catch (Exception e) {
            throw new WSPException(e);
        }
    }
}
