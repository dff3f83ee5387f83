package com.zenravia.modules.admin.filemanager;

import com.zenravia.WSPException;
import com.zenravia.webui.tree.DefaultWebTreeNode;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens or closes (toggles) the node of the page tree at "path" and puts the tree into the
 * context as "pageTree". An unknown path leaves the tree as it is.
 */
public class ExpandTreeNodeCommand extends FileManagerCommand {

    public Map execute(Map inParameters, Map inState) throws WSPException {
        PageTreeNode tree = getPageTree(inState);
        DefaultWebTreeNode node = findNode(tree, getPath(inParameters));
        if (node != null) {
            node.setExpanded(!node.isExpanded());
        }
        Map result = new HashMap();
        result.put(PAGE_TREE, tree);
        return result;
    }
}
