package com.zenravia.users;

import com.rensadex.users.UserManager;

import org.syrator.Configurable;
import org.syrator.SiteContext;

/**
 * A user manager that the site creates from its configuration: it is given the site first and
 * then its user-manager element.
 */
public interface ConfigurableUserManager extends UserManager, Configurable {

    void setSiteContext(SiteContext inSiteContext);
}
