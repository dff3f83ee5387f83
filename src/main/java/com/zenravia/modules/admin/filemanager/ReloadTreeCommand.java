package com.zenravia.modules.admin.filemanager;

import com.zenravia.WSPException;
import com.zenravia.webui.tree.DefaultWebTreeNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Rereads from disk the children of the page tree's node at "path" (the whole tree when no path
 * is given) and puts the tree into the context as "pageTree".
 */
public class ReloadTreeCommand extends FileManagerCommand {

    public Map execute(Map inParameters, Map inState) throws WSPException {
        PageTreeNode tree = getPageTree(inState);
        String path = getParameter(inParameters, "path");
        DefaultWebTreeNode node = (path == null) ? tree : findNode(tree, getPath(inParameters));
        if (node instanceof PageTreeNode) {
            ((PageTreeNode) node).reloadChildren();
        }
        Map result = new HashMap();
        result.put(PAGE_TREE, tree);
        return result;
    }
}
