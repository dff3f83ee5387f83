package com.zenravia.modules.edit;

import com.anthonyeden.lib.config.Configuration;
import com.zenravia.web.Browser;
import com.zenravia.web.Version;
import com.zenravia.web.VersionComparator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.syrator.Page;
import org.syrator.SiteContext;

/**
 * This is a generic page editor selector.  It will use the following
 * criteria for determining an appropriate page editor for a
 * page:</p>
 *
 * <ol>
 *   <li>The mime type of the page's content file</li>
 *   <li>The web browser type</li>
 *   <li>The version of the web browser</li>
 * </ol>
 */
public class
DefaultPageEditorSelector
	implements
		PageEditorSelector
{
	/**
	 * The default page editor to use if no custom rule is
	 * triggered.
	 */
    protected String fieldDefaultEditorName;
    private static Log log =
        LogFactory.getLog(DefaultPageEditorSelector.class);

    /**
     * Loads this page editor selector's configuration.
     *
     * <p>conf/syrator.xml Configuration Example</p>
     * <shell>
     *   <edit>
     *     <page-editor-manager>
     *       <!-- GENERIC PAGE EDITOR SELECTOR CONFIGURATION -->
     *       <default-editor>TextHTMLEditor</default-editor>
     *       <!-- CAST-SPECIFIC CONFIGURATION -->
     *        ...
     *     </page-editor-manager>
     *   </edit>
     * </shell>
     * <br>
     */
    public void
    loadConfiguration(
    	Configuration inConfig)
    {
        // If default-editor is absent, the default name is null. getPageEditor then returns null
        // whenever no rule below matches.
        setDefaultEditorName(inConfig.getChildValue("default-editor"));
    }

    /**
     * @return the fieldDefaultEditorName
     */
    public String
    getDefaultEditorName()
    {
        return fieldDefaultEditorName;
    }

    /**
     * @param inEditorName the fieldDefaultEditorName to set
     */
    public void
    setDefaultEditorName(
    	String inEditorName)
    {
        fieldDefaultEditorName = inEditorName;
    }

    /**
     * Retrieves a page editor name for the given page.  The page's own
     * <code>pageEditor</code> configuration wins; otherwise the editor is
     * chosen by mime type and browser, falling back to the default editor.
     *
     * @param inSite the current site
     * @param inBrowser the web browser used by the user
     * @param inPath the path of the page to get an editor for
     * @return the name of the page editor to use
     */
    public String
    getPageEditor(
        SiteContext  inSite,
        Browser      inBrowser,
        String       inPath)
            throws
                Exception
    {
        Page page = inSite.getPageManager().getPage(inPath);
        // A pageEditor value in the page's own configuration overrides every rule below.
        String editorName = page.getConfigurationChildValue("pageEditor");

        if(editorName != null) {
            return editorName;
        }

        editorName = getDefaultEditorName();
        // The mime type comes from the content file's name, not from the requested path.
        String mimeType = inSite.getMimeTypeMap().getPathMimeType(
            page.getContentFile().getName()
        );

        int browserType = inBrowser.getBrowserType();
        int platformType = inBrowser.getPlatformType();
        // A compare result of zero or more means the browser version is at or above the threshold.
        // For example, version 5.5 against version5 selects the first HTML branch for Internet
        // Explorer on Windows.
        Version browserVersion = new Version(inBrowser.getVersion());
        Version version5 = new Version("5.0");
        Version version5_5 = new Version("5.5");
        Version version1_3a = new Version("1.3a");
        VersionComparator comparator = new VersionComparator();

        // For HTML, one of the three HTML editors is always chosen, so the default editor is never
        // used here.
        if("text/html".equalsIgnoreCase(mimeType)) {
            if(
                browserType == Browser.INTERNET_EXPLORER &&
                platformType == Browser.PLATFORM_WINDOWS &&
                comparator.compare(browserVersion, version5) >= 0
            ) {
                editorName = "IEHTMLEditor";
            }
            else if(
                browserType == Browser.MOZILLA &&
                comparator.compare(browserVersion, version1_3a) >= 0
            ) {
                editorName = "MozHTMLEditor";
            }
            else {
                editorName = "TextHTMLEditor";
            }
        }
        else if("text/xml".equalsIgnoreCase(mimeType) ||
                mimeType.equals("text/xsl")) {
            // XMLEditor is used for Mozilla at any version, or for Internet Explorer on Windows
            // from 5.5. Otherwise the default editor stays.
            if (
                (browserType == Browser.INTERNET_EXPLORER &&
                platformType == Browser.PLATFORM_WINDOWS &&
                comparator.compare(browserVersion, version5_5) >= 0) ||
                 browserType == Browser.MOZILLA
            ) {
                editorName = "XMLEditor";
            }
        }
        else if("text/css".equals(mimeType)) {
            editorName = "TextEditor";
        }

        // Any other mime type keeps the default editor.
        log.debug("Selected PageEditor: " + editorName);
        return editorName;
    }
}
