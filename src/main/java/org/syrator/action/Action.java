package org.syrator.action;

import com.anthonyeden.lib.config.Configuration;

import org.syrator.SyraTorContext;

/**
 * Something a request, a path, a page or the site's start runs against a context.
 */
public interface Action {

    void execute(SyraTorContext context, Configuration configuration) throws Exception;

    String getDescription();

    void setDescription(String inDescription);
}
