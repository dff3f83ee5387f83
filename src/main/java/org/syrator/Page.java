package org.syrator;

import com.rensadex.users.User;
import com.zenravia.WSPException;

import java.io.File;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

/**
 * A page of the site: its content, configuration, template, actions and access rules.
 */
public interface Page {

    String getPath();

    String getPageName();

    String getPageType();

    String getContentPath();

    File getContentFile();

    boolean exists();

    Date getLastModified();

    String getTitle();

    String getTemplateName();

    File getTemplateFile();

    String getMimeType();

    String getProperty(String name);

    String get(String name);

    List getPageActions();

    void executeActions(SyraTorContext context) throws Exception;

    void generate(SyraTorContext inContext, OutputStream out) throws Throwable;

    Repository getRepository();

    /**
     * @return the trimmed value of a child element of the page configuration, or null
     */
    String getConfigurationChildValue(String inName);

    boolean isViewableBy(User inUser) throws WSPException;

    boolean isEditableBy(User inUser) throws WSPException;
}
