package com.zenravia.modules.admin.users;

import com.rensadex.users.Group;
import com.rensadex.users.User;
import com.rensadex.users.UserManager;
import com.zenravia.WSPException;
import com.zenravia.action.AbstractCommand;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The common parts of the user and group commands: the site's user manager, the user named by
 * "username", the group named by "groupname", and the properties given as the pairs
 * "propertyName" / "propertyValue".
 */
public abstract class UserCommand extends AbstractCommand {

    protected UserManager getUserManager() {
        return getSiteContext().getUserManager();
    }

    /**
     * @throws WSPException when there is no such user
     */
    protected User getNamedUser(String inUserName) throws WSPException {
        try {
            User user = getUserManager().getUser(inUserName);
            if (user == null) {
                throw new WSPException("No user named \"" + inUserName + "\"");
            }
            return user;
        } catch (WSPException e) {
            throw e;
        } catch (Exception e) {
            throw new WSPException(e);
        }
    }

    /**
     * @throws WSPException when there is no such group
     */
    protected Group getNamedGroup(String inGroupName) throws WSPException {
        try {
            Group group = getUserManager().getGroup(inGroupName);
            if (group == null) {
                throw new WSPException("No group named \"" + inGroupName + "\"");
            }
            return group;
        } catch (WSPException e) {
            throw e;
        } catch (Exception e) {
            throw new WSPException(e);
        }
    }

    /**
     * @return the "propertyName" values (blank ones left out) with the "propertyValue" of the same
     *         position ("" when missing), in order
     */
    protected Map getPropertyParameters(Map inParameters) {
        String[] names = getParameterValues(inParameters, "propertyName");
        String[] values = getParameterValues(inParameters, "propertyValue");
        Map properties = new LinkedHashMap();
        for (int i = 0; i < names.length; i++) {
            if (names[i].trim().length() > 0) {
                properties.put(names[i].trim(), (i < values.length) ? values[i] : "");
            }
        }
        return properties;
    }

    /**
     * @throws WSPException when a property to create is set already, or one to update is not
     */
    protected void checkProperties(Map inOld, Map inNew, boolean inMustExist) throws WSPException {
        java.util.Iterator iter = inNew.keySet().iterator();
        while (iter.hasNext()) {
            String name = (String) iter.next();
            if (inOld.containsKey(name) != inMustExist) {
                throw new WSPException("Property \"" + name + (inMustExist ? "\" is not set" : "\" is set already"));
            }
        }
    }
}
