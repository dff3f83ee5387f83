package com.zenravia.modules.edit;

import com.anthonyeden.lib.config.Configuration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.syrator.Page;
import org.syrator.SiteContext;

/**
 *  GenericPageEditor supplies the decoration header and footer pages
 * from the paths given in its configuration.
 */
public class GenericPageEditor implements PageEditor {

    // -- Instance -------------------------------------------------------

    /**
     *  SiteContext reference.
     */
    protected SiteContext fieldSiteContext;

    /**
     *  decorationHeaderPath is the path of the page-editing header.
     */
    protected String fieldDecorationHeaderPath;

    /**
     *  decorationFooterPath is the path of the page-editing footer.
     */
    protected String fieldDecorationFooterPath;

    private static Log log = LogFactory.getLog(GenericPageEditor.class);

    /**
     * Set the SiteContext, used to find the decorator pages.
     *
     * @param inContext  the SiteContext
     *  @see #loadConfiguration
     */

    public void setSiteContext(SiteContext inContext) {
        // This must be set before either decoration page is requested, because both getters
        // dereference it. PageEditorManager sets it before calling loadConfiguration.
        fieldSiteContext = inContext;
    }

    /**
     * Initialize this PageEditor from its Configuration.
     *
     *  <ul>
     *  <li><code>decoration-header</code> is the path of the page editing header.  This must be set or an error is generated.</li>
     *  <li><code>decoration-footer</code> is the path of the page editing footer.  This must be set or an error is generated.</li>
     *  </ul>
     *
     * @param inConfig       Configuration to load from
     * @throws Exception if there was a problem retrieving the page contents or properties
     */
    public void loadConfiguration(Configuration inConfig) throws Exception {
        // Load the filenames
        fieldDecorationHeaderPath =
            inConfig.getChildValue("decoration-header");
        // A missing path is only logged and loading continues. The field stays null, and that null
        // is later passed as is to the page manager.
        if (fieldDecorationHeaderPath == null) {
            log.error("decoration-header must be set");
        }

        fieldDecorationFooterPath =
            inConfig.getChildValue("decoration-footer");
        // The footer is handled the same way as the header: it is logged and left null.
        if (fieldDecorationFooterPath == null) {
            log.error("decoration-footer must be set");
        }
    }

    /**
     * Get the page for the editing footer.
     *
     * @return the footer page object instance
     */
    public Page getDecorationFooter() throws Exception {
        // The page is looked up again on every call; nothing is cached here.
        return getSiteContext().
            getPageManager().getPage(getDecorationFooterPath());
    }

    /**
     * Get the page for the editing header.
     *
     * @return the header page object instance
     */
    public Page getDecorationHeader() throws Exception {
        return getSiteContext().
            getPageManager().getPage(getDecorationHeaderPath());
    }

    public String getDecorationHeaderPath() {
        return fieldDecorationHeaderPath;
    }

    public String getDecorationFooterPath() {
        return fieldDecorationFooterPath;
    }

    protected SiteContext getSiteContext() {
        return fieldSiteContext;
    }

}
