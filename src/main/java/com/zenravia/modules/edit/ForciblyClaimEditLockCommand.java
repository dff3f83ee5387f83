package com.zenravia.modules.edit;

import com.rensadex.users.User;
import com.zenravia.WSPException;
import com.zenravia.action.AbstractCommand;

import java.util.Map;

/**
 * ForciblyClaimEditLockCommand takes the lock on a path for the current user,
 * even when another user holds it.
 *
 * Props
 *  - editPath: the path to lock
 */
public class ForciblyClaimEditLockCommand extends AbstractCommand {

    protected EditLockRegistry fieldEditLockRegistry;

    public ForciblyClaimEditLockCommand(EditLockRegistry inEditLockRegistry) {
        fieldEditLockRegistry = inEditLockRegistry;
    }

    public Map execute(Map inParameters, Map inState) throws WSPException {
        User user = getUser(inState);
        if (user == null) {
            throw new WSPException("You must log in as an editor in order to edit pages.");
        }
        fieldEditLockRegistry.lockPath(getPath(inParameters, "editPath"), user);
        return null;
    }

}
