package com.zenravia.modules.edit;

import com.zenravia.WSPException;
import com.zenravia.action.AbstractCommand;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

import org.syrator.util.TransformerManager;

/**
 * WriteStylesheetCommand saves an XSL stylesheet below the stylesheet root,
 * so that pages use it from their next request.
 *
 * Props
 *  - stylesheet: name of the stylesheet, relative to the stylesheet root
 *  - content: the new stylesheet text
 */
public class WriteStylesheetCommand extends AbstractCommand {

    public Map execute(Map inParameters, Map inState) throws WSPException {
        String stylesheet = getRequiredParameter(inParameters, "stylesheet");
        String content = getRequiredParameter(inParameters, "content");
        if (stylesheet.indexOf("..") >= 0) {
            throw new WSPException("Writing a stylesheet outside the stylesheet root is not permitted");
        }
        TransformerManager manager = getSiteContext().getTransformerManager();
        try {
            Writer out = new OutputStreamWriter(new FileOutputStream(manager.getFile(stylesheet)), "UTF-8");
            try {
                out.write(content);
            } finally {
                out.close();
            }
            manager.reload(stylesheet);
        } catch (Exception ex) {
            throw new WSPException(ex);
        }
        return null;
    }

}
