package com.zenravia.modules.edit;

import com.zenravia.WSPException;
import com.zenravia.action.AbstractCommand;

import java.util.Map;

import org.syrator.PageManager;
import org.syrator.SyraTorContext;

/**
 * WriteConfigCommand saves the configuration of a page (PATH.xconf).
 *
 * Props
 *  - path: path of the page
 *  - content: the new configuration text
 */
public class WriteConfigCommand extends AbstractCommand {

    public Map execute(Map inParameters, Map inState) throws WSPException {
        String path = getPath(inParameters) + PageManager.PAGE_CONFIG_SUFFIX;
        String content = getRequiredParameter(inParameters, "content");
        try {
            getRepository(path).put((SyraTorContext) inState.get("context"), path, content);
        } catch (Exception ex) {
            throw new WSPException(ex);
        }
        return null;
    }

}
