package com.zenravia.modules.admin.imagepicker;

import com.zenravia.WSPException;
import com.zenravia.modules.admin.filemanager.FileManagerCommand;
import com.zenravia.modules.admin.filemanager.PageTreeNode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Puts into the context, as "pickerTree", a tree of the files below the site path "path"
 * (/images by default) for the editor's image picker. The tree is made anew each time, so newly
 * uploaded images show.
 */
public class GetPickerTreeCommand extends FileManagerCommand {

    public static final String PICKER_TREE = "pickerTree";
    public static final String DEFAULT_IMAGE_PATH = "/images";

    public Map execute(Map inParameters, Map inState) throws WSPException {
        String path = (getParameter(inParameters, "path") == null) ? DEFAULT_IMAGE_PATH : getPath(inParameters);
        PageTreeNode tree = new PageTreeNode(new File(getSiteContext().getRealPageRoot(), path), path);
        tree.setExpanded(true);
        Map result = new HashMap();
        result.put(PICKER_TREE, tree);
        return result;
    }
}
