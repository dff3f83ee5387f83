package com.zenravia.modules.admin.users;

import com.rensadex.users.Group;
import com.zenravia.WSPException;

import java.util.Iterator;
import java.util.Map;

/**
 * Sets new properties of the group "groupname", given as the pairs "propertyName" / "propertyValue"; one set already is an error.
 */
public class CreateGroupPropertiesCommand extends UserCommand {

    public Map execute(Map inParameters, Map inState) throws WSPException {
        Group group = getNamedGroup(getRequiredParameter(inParameters, "groupname"));
        Map properties = getPropertyParameters(inParameters);
        checkProperties(group.getProperties(), properties, false);
        try {
            Iterator iter = properties.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                group.put((String) entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            throw new WSPException(e);
        }
        return null;
    }
}
