package com.zenravia.modules.edit;

import com.zenravia.web.Browser;

import org.syrator.Configurable;
import org.syrator.SiteContext;

/**
 *  A PageEditorSelector names the PageEditor to use for a page and browser.
 */
public interface PageEditorSelector extends Configurable {

    /**
     * @return the name of a page-editor entry of the PageEditorManager
     */
    String getPageEditor(SiteContext inSite, Browser inBrowser, String inPath) throws Exception;
}
