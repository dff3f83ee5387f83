package com.zenravia.modules.admin;

import com.anthonyeden.lib.config.Configuration;
import com.rensadex.users.User;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.syrator.SyraTorContext;
import org.syrator.action.Action;

/**
 * Lets a request go on only when the logged-on user holds the privilege the configuration names
 * (<code>&lt;privilege&gt;</code>; with none, any logged-on user passes). Others are redirected to
 * the logon page, which sends them back to the page they asked for. Meant to be run as a path
 * action before the actions and pages it guards.
 */
public class EnforcePrivilegeAction implements Action {

    private static final Log log = LogFactory.getLog(EnforcePrivilegeAction.class);

    public static final String LOGON_PAGE_PATH = "/admin/logon.html";

    protected String fieldDescription;

    public void execute(SyraTorContext inContext, Configuration inConfiguration) throws Exception {
        String privilege = (inConfiguration == null) ? null : inConfiguration.getChildValue("privilege");
        User user = (User) inContext.get("user");
        if (user != null && (privilege == null || user.hasPermission(privilege))) {
            return;
        }
        HttpServletRequest request = (HttpServletRequest) inContext.get("request");
        String origURL = request.getRequestURI();
        if (request.getQueryString() != null) {
            origURL += "?" + request.getQueryString();
        }
        log.info(((user == null) ? "Anonymous user" : "User " + user.getUserName()) + " lacks privilege "
            + privilege + " for " + origURL);
        inContext.put("redirect", LOGON_PAGE_PATH + "?origURL=" + URLEncoder.encode(origURL, "UTF-8"));
    }

    public String getDescription() {
        return fieldDescription;
    }

    public void setDescription(String inDescription) {
        fieldDescription = inDescription;
    }
}
