package com.zenravia.modules.admin.users;

import com.rensadex.users.User;
import com.zenravia.WSPException;

import java.util.Iterator;
import java.util.Map;

/**
 * Sets new properties of the user "username", given as the pairs "propertyName" / "propertyValue"; one set already is an error.
 */
public class CreateUserPropertiesCommand extends UserCommand {

    public Map execute(Map inParameters, Map inState) throws WSPException {
        User user = getNamedUser(getRequiredParameter(inParameters, "username"));
        Map properties = getPropertyParameters(inParameters);
        checkProperties(user.getProperties(), properties, false);
        try {
            Iterator iter = properties.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                user.put((String) entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            throw new WSPException(e);
        }
        return null;
    }
}
