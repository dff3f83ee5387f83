package com.zenravia.modules.edit;

import com.zenravia.WSPException;
import com.zenravia.action.AbstractCommand;
import com.zenravia.web.Browser;

import java.util.HashMap;
import java.util.Map;

import org.syrator.SyraTorContext;

/**
 * GetPageEditorCommand finds the page editor for a page and the client's browser.
 *
 * Props
 *  - path: path of the page to edit
 *
 * Context
 *  - pageEditor: the PageEditor, or null if none is suitable
 */
public class GetPageEditorCommand extends AbstractCommand {

    protected PageEditorManager fieldPageEditorManager;

    public GetPageEditorCommand(PageEditorManager inManager) {
        fieldPageEditorManager = inManager;
    }

    public Map execute(Map inParameters, Map inState) throws WSPException {
        String path = getPath(inParameters);
        SyraTorContext context = (SyraTorContext) inState.get("context");
        try {
            Map result = new HashMap();
            result.put("pageEditor",
                fieldPageEditorManager.getPageEditor((Browser) context.get("browser"), path));
            return result;
        } catch (Exception ex) {
            throw new WSPException(ex);
        }
    }

}
