package com.zenravia.webui.tree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A node of a tree shown in a web page: a name, a URL that also identifies the node, children,
 * and whether it is a leaf and whether it is shown expanded.
 */
public class DefaultWebTreeNode {

    protected String fieldName;
    protected String fieldURL;
    protected boolean fieldLeaf;
    protected boolean fieldExpanded;
    protected List fieldChildren;

    public DefaultWebTreeNode(String inName, String inURL) {
        fieldName = inName;
        fieldURL = inURL;
    }

    public String getName() {
        return fieldName;
    }

    public String getURL() {
        return fieldURL;
    }

    public boolean isLeaf() {
        return fieldLeaf;
    }

    public void setLeaf(boolean inLeaf) {
        fieldLeaf = inLeaf;
    }

    public boolean isExpanded() {
        return fieldExpanded;
    }

    public void setExpanded(boolean inExpanded) {
        fieldExpanded = inExpanded;
    }

    public List getChildren() {
        if (fieldChildren == null) {
            fieldChildren = new ArrayList();
        }
        return fieldChildren;
    }

    public void addChild(DefaultWebTreeNode inChild) {
        getChildren().add(inChild);
    }

    /**
     * @return this node or the descendant whose URL is the given one, or null. Only the children
     *         of nodes on the way are looked at, so a URL below a leaf is not found.
     */
    public DefaultWebTreeNode findNode(String inURL) {
        if (inURL == null) {
            return null;
        }
        if (inURL.equals(getURL())) {
            return this;
        }
        if (isLeaf()) {
            return null;
        }
        Iterator iter = getChildren().iterator();
        while (iter.hasNext()) {
            DefaultWebTreeNode child = (DefaultWebTreeNode) iter.next();
            if (inURL.equals(child.getURL()) || inURL.startsWith(child.getURL() + "/")) {
                return child.findNode(inURL);
            }
        }
        return null;
    }
}
