package com.zenravia.modules.edit;

import com.anthonyeden.lib.config.Configuration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.syrator.SyraTorContext;
import org.syrator.PageWrapper;
import org.syrator.page.DefaultPageWrapperFactory;

/**
 *  Factory to produce EditablePageWrapper instances.
 */
public class EditablePageWrapperFactory extends DefaultPageWrapperFactory {

    // -- Static ---------------------------------------------------------

    /**
     *  DEFAULT_EDIT_MODULE_NAME is the name of the EditModule if none
     * is specified in the configuration.
     */
    public final static String DEFAULT_EDIT_MODULE_NAME = "Edit";

    // -- Instance -------------------------------------------------------

    /**
     *  PageEditorManager reference
     */
    protected PageEditorManager fieldPageEditorManager;

    private static Log log = LogFactory.getLog(EditablePageWrapperFactory.class);

    /**
     *  Initialize factory.  This sets the PageEditorManager.
     *
     *  @param inConfig  the Configuration to load from
     */
    public void loadConfiguration(Configuration inConfig) {
        // The edit module name defaults to "Edit". If no module is registered under that name,
        // only an error is logged and the manager stays null, so every wrapper created afterwards
        // gets a null PageEditorManager.
        super.loadConfiguration(inConfig);

        // Get the PageEditorManager or quit.
        String editModuleName =
            inConfig.getChildValue("edit-module-name", DEFAULT_EDIT_MODULE_NAME);
        EditModule editModule = (EditModule)
            getSiteContext().getModule(editModuleName);
        if (editModule != null) {
            setPageEditorManager(editModule.getPageEditorManager());
        } else {
            log.error("No EditModule found at name: " + editModuleName);
        }
    }

    /**
     * Create a page wrapper for a request, and set page-wrapper properties.
     *
     * @param inContext    general context details passed between most
     *   SyraTor methods
     * @return a new page wrapper for the specified request
     * @throws Exception if an error occurs
     */
    public PageWrapper createPageWrapper(SyraTorContext inContext) throws Exception {
        // This assumes the superclass creates EditablePageWrapper instances; any other wrapper
        // type fails here with ClassCastException. Every wrapper receives the same shared manager
        // instance.
        EditablePageWrapper wrapper = (EditablePageWrapper) super.createPageWrapper(inContext);

        // Add the PageEditorManager.
        wrapper.setPageEditorManager(getPageEditorManager());
        return wrapper;
    }

    protected PageEditorManager getPageEditorManager() {
        return fieldPageEditorManager;
    }

    protected void setPageEditorManager(PageEditorManager inManager) {
        fieldPageEditorManager = inManager;
    }

}
