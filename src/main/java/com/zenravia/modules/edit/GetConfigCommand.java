package com.zenravia.modules.edit;

import com.zenravia.WSPException;
import com.zenravia.action.AbstractCommand;

import java.util.HashMap;
import java.util.Map;

import org.syrator.PageManager;
import org.syrator.Repository;

/**
 * GetConfigCommand reads the configuration of a page (PATH.xconf).
 *
 * Props
 *  - path: path of the page
 *
 * Context
 *  - config: the configuration text, empty if the page has none
 */
public class GetConfigCommand extends AbstractCommand {

    public Map execute(Map inParameters, Map inState) throws WSPException {
        String path = getPath(inParameters) + PageManager.PAGE_CONFIG_SUFFIX;
        try {
            Repository repository = getRepository(path);
            Map result = new HashMap();
            result.put("config", repository.exists(path) ? repository.get(path) : "");
            return result;
        } catch (Exception ex) {
            throw new WSPException(ex);
        }
    }

}
