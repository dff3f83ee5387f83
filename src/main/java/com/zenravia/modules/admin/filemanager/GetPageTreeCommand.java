package com.zenravia.modules.admin.filemanager;

import com.zenravia.WSPException;

import java.util.HashMap;
import java.util.Map;

/**
 * Puts the session's page tree (made over the page root the first time) into the context as
 * "pageTree".
 */
public class GetPageTreeCommand extends FileManagerCommand {

    public Map execute(Map inParameters, Map inState) throws WSPException {
        Map result = new HashMap();
        result.put(PAGE_TREE, getPageTree(inState));
        return result;
    }
}
