package org.syrator;

import com.anthonyeden.lib.config.Configuration;

import java.io.OutputStream;
import java.util.List;

/**
 * Turns the page in the context ("page") into output.
 */
public interface Generator {

    String getName();

    void init(SiteContext site, Configuration configuration) throws Exception;

    void generate(SyraTorContext context, Configuration config, OutputStream output) throws Throwable;

    /**
     * @return the EditableContent other than the page itself that this generator reads, or null
     */
    List getRelatedEditableContent(Page page, Configuration genConfig) throws Exception;
}
