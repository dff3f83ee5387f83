package com.zenravia.modules.edit;

import com.anthonyeden.lib.config.Configuration;
import com.anthonyeden.lib.log.LogManager;
import com.anthonyeden.lib.log.Logger;
import com.rensadex.users.User;
import com.zenravia.web.Browser;

import java.io.OutputStream;

import javax.servlet.http.HttpSession;

import org.syrator.Configurable;
import org.syrator.SyraTorContext;
import org.syrator.Page;
import org.syrator.page.DefaultPageWrapper;

/**
 * Wraps pages with an editing toolbar and editor decoration when the session is in edit mode,
 * which is signalled by the mere presence of the "editMode" session attribute.
 */
public class EditablePageWrapper extends DefaultPageWrapper implements Configurable {

	public static final String EDIT_MODE_ATTRIBUTE = "editMode";



    protected PageEditorManager fieldPageEditorManager;
    protected String fieldEditToolbarPath;
    private static Logger log = LogManager.getLogger(EditablePageWrapper.class.getName());



    public EditablePageWrapper() {
    }

    public void setPageEditorManager(PageEditorManager inManager) {
        fieldPageEditorManager = inManager;
    }

    /**
     * The toolbar page replaces the normal header instead of being added to it. When no
     * "edit-toolbar" is configured, the normal header is always used.
     */
    public void wrapHeader(SyraTorContext inContext, String inPath, OutputStream inOutputStream) throws Throwable {
        String toolbarPath = getEditToolbarPath();
        if (toolbarPath != null && isHeaderOk(inContext, inPath)) {
            log.info("Adding header toolbar for " + inPath);
            log.debug("Getting wrapper toolbar page: " + toolbarPath);
            Page toolbarPage = getSiteContext().getPageManager().getPage(toolbarPath);
            SyraTorContext editingContext = createEditingContext(inContext, toolbarPage, inPath);
            toolbarPage.generate(editingContext, inOutputStream);
        } else {
            log.debug("Skipping header toolbar for " + inPath);
            super.wrapHeader(inContext, inPath, inOutputStream);
        }
    }

    public void wrap(SyraTorContext inContext, String inPath, OutputStream inOutputStream, boolean inUnstyled) throws Throwable {
        if (!inUnstyled && isEditable(inContext, inPath)) {
            log.info("Adding editing decoration for " + inPath);
            Browser browser = (Browser) inContext.get("browser");
            PageEditor editor = getPageEditorManager().getPageEditor(browser, inPath);
            Page headerPage = editor.getDecorationHeader();
            Page footerPage = editor.getDecorationFooter();

            // The editor header and footer surround the normal wrapped output and share one
            // context, where "page" is the header page and "editPage" is the page being edited.
            SyraTorContext editingContext = createEditingContext(inContext, headerPage, inPath);
            headerPage.generate(editingContext, inOutputStream);
            super.wrap(inContext, inPath, inOutputStream, inUnstyled);
            footerPage.generate(editingContext, inOutputStream);
        } else {
            log.debug("Skipping editing decoration for " + inPath);
            super.wrap(inContext, inPath, inOutputStream, inUnstyled);
        }
    }

    /**
     * Configures the class wrapper. If the configuration contains a child
     * element called "edit-toolbar", then this will be used to determine the
     * toolbar.
     *
     * @param inConfig The WebSite Configuration
     * @exception Exception if there is an error loading the Wrapper
     */
    public void loadConfiguration(Configuration inConfig) throws Exception {
        fieldEditToolbarPath = inConfig.getChildValue("edit-toolbar");
        log.debug("Using edit toolbar path: " + fieldEditToolbarPath);
    }

    /**
     * Only HTML pages that the current user may edit count as editable, and only while the session
     * is in edit mode. A null path or a missing session means not editable.
     */
    protected boolean isEditable(SyraTorContext inContext, String inPath) throws Exception {
        boolean result = false;
        if (inPath != null) {
            HttpSession session = (HttpSession) inContext.get("session");
            User user = (User) inContext.get("user");
            if (session != null && session.getAttribute(EDIT_MODE_ATTRIBUTE) != null) {
                Page page = getSiteContext().getPageManager().getPage(inPath);
                result = page.getMimeType().equals("text/html") && page.isEditableBy(user);
            }
        }
        return result;
    }

    /**
     * The toolbar appears for editable pages, and also for any page whose "showToolbar" property
     * is exactly "true", even when that page is not editable.
     */
    protected boolean isHeaderOk(SyraTorContext inContext, String inPath) throws Exception {
        boolean result = false;
        if (inPath != null) {
            HttpSession session = (HttpSession) inContext.get("session");
            if (session != null && session.getAttribute(EDIT_MODE_ATTRIBUTE) != null) {
                Page page = getSiteContext().getPageManager().getPage(inPath);
                String tool = page.get("showToolbar");
            	boolean show = tool != null && "true".equals(tool);
                if (this.isEditable(inContext, inPath) || show) {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * Inside this context the reserved name "page" refers to the wrapper page, and the edited page
     * is under "editPage".
     */
    protected SyraTorContext createEditingContext(SyraTorContext inContext, Page inWrapperPage, String inEditPath)throws Exception {
        Page editPage = getSiteContext().getPageManager().getPage(inEditPath);
        SyraTorContext editingContext = new SyraTorContext(inContext, this);
        editingContext.disableCheckReservedNames(this);
        editingContext.put("page", inWrapperPage);
        editingContext.put("editPage", editPage);
        editingContext.enableCheckReservedNames(this);
        return editingContext;
    }

    protected PageEditorManager getPageEditorManager() {
        return fieldPageEditorManager;
    }

    protected String getEditToolbarPath() {
        return fieldEditToolbarPath;
    }

}
