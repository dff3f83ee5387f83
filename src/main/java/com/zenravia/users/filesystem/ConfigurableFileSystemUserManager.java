/*
 * Configures the inherited file-system user manager from a configuration element: the user and
 * group directories are resolved against the site root, created when missing, set, and then
 * loaded. setSiteContext must be called before loadConfiguration, since both paths are resolved
 * through getSiteContext().getRoot().
 */
package com.zenravia.users.filesystem;

import com.anthonyeden.lib.config.Configuration;
import com.rensadex.users.UserManagerException;
import com.rensadex.users.filesystem.FileSystemUserManager;
import com.zenravia.users.ConfigurableUserManager;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.syrator.SiteContext;

public class ConfigurableFileSystemUserManager extends FileSystemUserManager implements ConfigurableUserManager {

    private static final Log log = LogFactory.getLog(ConfigurableFileSystemUserManager.class);

    protected SiteContext fieldSiteContext;

    public void loadConfiguration(Configuration configuration) throws Exception {
        String userDirStr = configuration.getChildValue("user-directory");

		if (userDirStr == null) {
			throw new UserManagerException("Expected a <user-directory> configuration element");
		}
		else {
			// Names resolve under the site root, e.g. root "/srv/site" with "users" gives
			// "/srv/site/users".
			File userDirectory = new File(getSiteContext().getRoot(), userDirStr);

			log.info("Using user directory " + userDirectory);

			if(!userDirectory.exists()) {
                log.debug("Creating nonexistent user directory " + userDirectory);
                userDirectory.mkdirs();
            }

			String groupDirStr = configuration.getChildValue("group-directory");
			// The user directory may already have been created by this point, so a missing
			// <group-directory> element throws but leaves that directory on disk.
			if (groupDirStr == null) {
				throw new UserManagerException("Expected a <group-directory> configuration element");
			}
			else {
				File groupDirectory = new File(getSiteContext().getRoot(), groupDirStr);

                log.info("Using group directory " + groupDirectory);

                if(!groupDirectory.exists()) {
                    log.debug("Creating nonexistent group directory " + groupDirectory);
                    groupDirectory.mkdirs();
                }

                setUserDirectory(userDirectory);
				setGroupDirectory(groupDirectory);

				// load is called only after both setters, so neither directory is still unset when
				// it runs.
				load();
			}
		}
    }

    public void setSiteContext(SiteContext inSiteContext) {
		fieldSiteContext = inSiteContext;
    }

    protected SiteContext getSiteContext() {
		return fieldSiteContext;
    }
}
