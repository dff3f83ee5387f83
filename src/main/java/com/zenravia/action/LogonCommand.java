package com.zenravia.action;

import com.rensadex.users.User;
import com.zenravia.WSPException;
import com.zenravia.servlet.WspEngine;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Logs a user on: with a known user name ("username") and its password ("password") the session
 * gets the "username" attribute that the engine reads, and the browser is sent to "origURL"
 * (the site's root by default). Otherwise the page is shown again with the reason in the
 * request attribute "wsp-exception".
 */
public class LogonCommand extends AbstractCommand {

    public Map execute(Map inParameters, Map inState) throws WSPException {
        String userName = getRequiredParameter(inParameters, "username");
        Map result = new HashMap();
        try {
            User user = getSiteContext().getUserManager().getUser(userName);
            if (user == null || !user.authenticate(getParameter(inParameters, "password"))) {
                HttpServletRequest request = (HttpServletRequest) inState.get("request");
                request.setAttribute("wsp-exception", "Unknown user name or wrong password.");
                return result;
            }
        } catch (Exception e) {
            throw new WSPException(e);
        }
        inState.put(WspEngine.USERNAME_SESSION_ATTRIBUTE, userName);
        String origURL = getParameter(inParameters, "origURL");
        result.put("redirect", (origURL == null || origURL.length() == 0) ? "/" : origURL);
        return result;
    }
}
