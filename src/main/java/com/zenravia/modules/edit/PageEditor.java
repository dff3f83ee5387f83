package com.zenravia.modules.edit;

import org.syrator.Configurable;
import org.syrator.Page;
import org.syrator.SiteContext;

/**
 *  A PageEditor supplies the pages that surround a page being edited:
 * a decoration header before it and a decoration footer after it.
 */
public interface PageEditor extends Configurable {

    void setSiteContext(SiteContext inContext);

    Page getDecorationHeader() throws Exception;

    Page getDecorationFooter() throws Exception;
}
