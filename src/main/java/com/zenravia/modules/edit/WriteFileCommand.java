/*
 * Writes request content to a file under the site's static root, refusing paths that begin with a
 * slash or backslash and any target whose canonical form lands outside that root. execute checks
 * the path, confirms containment with isWithin, writes through a FileWriter and closes it in a
 * finally block, turning IO failures into WSPException.
 */
package com.zenravia.modules.edit;

import com.zenravia.WSPException;
import com.zenravia.action.AbstractCommand;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * WriteFileCommand writes a file to the specified path, relative
 *  to the static root of the site.
 *
 * Props
 *  - path: path of the document to be saved
 *  - content: text version of the new content
 *
 */
public class WriteFileCommand extends AbstractCommand {
    private static Log log = LogFactory.getLog(WriteFileCommand.class);

    public Map execute(Map inParameters, Map inState) throws WSPException {
        // Get parameters
        String path = getPath(inParameters);
        String content = getRequiredParameter(inParameters,"content");

        if (path.startsWith("/") || path.startsWith("\\")) {
            throw new WSPException("Writing a file with an absolute path is not permitted");
        }

        log.debug("Writing file to path "+path);
        FileWriter out = null;
        try {
            File staticRoot = new File(getSiteContext().getRealStaticRoot(), "");
            File target = new File(getSiteContext().getRealStaticRoot(), path);
            // Canonical paths resolve "../" segments: with root /site, the path "../etc/x" becomes
            // /etc/x and is rejected.
            if (!isWithin(staticRoot, target)) {
                throw new WSPException("Writing a file outside the static root is not permitted");
            }

            // Write out the file
            out = new FileWriter(target);
            out.write(content);
        }
        catch (IOException ioe) {
            throw new WSPException(ioe);
        }
        finally {
            // The writer is closed even when writing failed; an exception thrown here replaces any
            // earlier one.
            try {
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException ioe) {
                throw new WSPException(ioe);
            }
        }

        return null;
    }

    private static boolean isWithin(File inBase, File inTarget) throws IOException {
        String base = inBase.getCanonicalPath();
        String target = inTarget.getCanonicalPath();
        // The trailing separator keeps a sibling such as /site2 from matching the prefix /site.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

}
