package com.zenravia.modules.edit;

import com.zenravia.WSPException;
import com.zenravia.action.AbstractCommand;

import java.util.Map;

/**
 * ReleaseEditLockCommand releases the lock on a path.
 *
 * Props
 *  - path: the locked path
 */
public class ReleaseEditLockCommand extends AbstractCommand {

    protected EditLockRegistry fieldEditLockRegistry;

    public ReleaseEditLockCommand(EditLockRegistry inEditLockRegistry) {
        fieldEditLockRegistry = inEditLockRegistry;
    }

    public Map execute(Map inParameters, Map inState) throws WSPException {
        fieldEditLockRegistry.releaseLock(getPath(inParameters));
        return null;
    }

}
