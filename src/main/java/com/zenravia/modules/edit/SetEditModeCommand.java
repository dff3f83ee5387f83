package com.zenravia.modules.edit;

import com.zenravia.WSPException;
import com.zenravia.action.AbstractCommand;

import java.util.Map;

/**
 * SetEditModeCommand turns edit mode on or off for the session.
 *
 * Props
 *  - editMode: "true" turns edit mode on, any other value turns it off
 */
public class SetEditModeCommand extends AbstractCommand {

    public Map execute(Map inParameters, Map inState) throws WSPException {
        if ("true".equals(getParameter(inParameters, EditablePageWrapper.EDIT_MODE_ATTRIBUTE))) {
            inState.put(EditablePageWrapper.EDIT_MODE_ATTRIBUTE, "true");
        } else {
            inState.remove(EditablePageWrapper.EDIT_MODE_ATTRIBUTE);
        }
        return null;
    }

}
