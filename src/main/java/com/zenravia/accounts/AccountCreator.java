/*
 * Sets up a hosted account under an accounts home directory. It runs a target of antcopy.xml
 * through AntCall, creates the account's first user in that account's own user and group
 * directories, and edits shared XML configuration files to add a database entry and a virtual host
 * for the account's domain. defineAccount fixes the order of these steps. Each config edit reads a
 * whole XML file, changes the dom4j tree and writes the file back, and is synchronized on this
 * instance so calls on one creator do not interleave. notifyWorld mails the user's properties as
 * an HTML table.
 */
package com.zenravia.accounts;

import com.rensadex.users.Group;
import com.rensadex.users.User;
import com.rensadex.users.filesystem.FileSystemUserManager;
import com.zenravia.util.PostMail;
import com.zenravia.util.AntCall;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class AccountCreator {
    private static final Log log = LogFactory.getLog(AccountCreator.class);
    protected static final String USER_DIR  = "WEB-INF/users";
    protected static final String GROUP_DIR = "WEB-INF/groups";
    protected static final String ADMIN_GROUP_NAME = "administrators";
    protected static final String EDIT_GROUP_NAME = "editors";
    protected String fieldAccountsHome;

    public AccountCreator(String inAccountsHome) {
        setAccountsHome(inAccountsHome);
    }

    public boolean isValidUserName(String userName) {
        if (userName == null) {
            return false;
        }
        if (userName.length() == 0) {
            return false;
        }
        // A name must start with a Java identifier start character and contain only identifier
        // parts, so "bob_1" passes while "1bob" and "a-b" fail. It is also rejected when a file of
        // that name already exists under the accounts home.
        if (!Character.isJavaIdentifierStart(userName.charAt(0))) {
            return false;
        }
        for (int i = 0; i < userName.length(); i++) {
            char c = userName.charAt(i);
            if (!Character.isJavaIdentifierPart(c)) {
                return false;
            }
        }
        File home = new File(getAccountsHome() + "/" + userName);
        if (home.exists()) {
            return false;
        }
        return true;
    }

    public void defineAccount(User inUser, String inPassword, boolean ofbiz)
            throws Exception {
        // For user "bob" the domain is "bob.sitehost.example". It is stored on the user only after
        // every step succeeds, since any exception skips the put.
        String domain = inUser.getUserName() + ".sitehost.example";
        if (ofbiz) {
            // The target runs before createAccount reads the account's user and group directories;
            // updateEntityConfig is called only when the ofbiz flag is set.
            runAnt(inUser.getUserName(), inPassword, "createAccountWithOfbiz");
            createAccount(inUser, inPassword);
            updateEntityConfig(inUser.getUserName());
            addNewDomain(inUser.getUserName(), domain, true);
        } else {
            runAnt(inUser.getUserName(), inPassword, "createAccount");
            createAccount(inUser, inPassword);
            addNewDomain(inUser.getUserName(), domain, false);
        }
        inUser.put("domain", domain);
    }

    public void createAccount(User inUser, String inPassword) throws Exception {
        String username = inUser.getUserName();
        try {
            FileSystemUserManager newUserManager = new FileSystemUserManager();
            // Each account gets its own manager, rooted at <home>/<username>/WEB-INF/users and
            // WEB-INF/groups.
            newUserManager.setUserDirectory(new File(getAccountsHome() + "/" + username + "/" +
                                                     USER_DIR));
            newUserManager.setGroupDirectory(new File(getAccountsHome() + "/" + username + "/" +
                                                      GROUP_DIR));
            newUserManager.load();
            // The new user joins the administrators and editors groups only if they exist in the
            // account's group directory; a missing group is skipped.
            User newUser = newUserManager.createUser(username, inPassword);
            Group administrators = newUserManager.getGroup(ADMIN_GROUP_NAME);
            if (administrators != null) {
                administrators.addUser(newUser);
            }
            Group editors = newUserManager.getGroup(EDIT_GROUP_NAME);
            if (editors != null) {
                editors.addUser(newUser);
            }
        } catch (Exception ex) {
            // Prints the trace and rethrows the same exception, so the caller still sees the
            // failure.
            ex.printStackTrace();
            throw ex;
        }
    }

    public void runAnt(String username, String inPassword, String tagName) {
        AntCall ant = new AntCall();
        // Runs the named target of antcopy.xml in the accounts home, passing username, password
        // and accountsDir as arguments.
        ant.setFileTarget(getAccountsHome() + "/antcopy.xml");
        ant.setArgument("username", username);
        ant.setArgument("password", inPassword);
        ant.setArgument("accountsDir", getAccountsHome());
        ant.executeTarget(tagName);
    }

    synchronized void updateEntityConfig(String username) throws Exception {
        String ofbizHome = System.getProperty("ofbiz.home");
        // The file sits under the ofbiz.home system property; if that property is unset, the path
        // starts with "null".
        String entityEngineXML = ofbizHome + "/commonapp/etc/entityengine.xml";
        // For home "/acc" and user "bob" this is "/acc/bob/WEB-INF/data/ofbiz", giving the JDBC
        // URI "jdbc:hsqldb:/acc/bob/WEB-INF/data/ofbiz" below.
        String dataPath = getAccountsHome() + "/" + username + "/WEB-INF/data/ofbiz";

        Document document = readXML(entityEngineXML);

        // Add our new database to the client configuration file
        List delegators = document.getRootElement().elements("delegator");
        Element defaultDelegator = (Element)document.selectSingleNode("//delegator[@name='default']");

        // The copy keeps the default delegator's settings. Only its name and its group-map
        // datasource change to the user name, which matches the datasource added next.
        Element delegator = defaultDelegator.createCopy();
        delegator.addAttribute("name", username);
        delegator.element("group-map").addAttribute("datasource-name", username);
        // The list from elements() is backed by the root element, so inserting at the default
        // delegator's index places the copy just before it in the written file.
        delegators.add(delegators.indexOf(defaultDelegator), delegator);

        // Add our set of new JDBC connections for the new database

        List datasources = document.getRootElement().elements("datasource");
        Element hsqlDatasource = (Element)document.selectSingleNode("//datasource[@name='localhsql']");

        Element datasource = hsqlDatasource.createCopy();
        datasource.addAttribute("name", username);
        datasource.element("inline-jdbc").addAttribute("jdbc-uri", "jdbc:hsqldb:" + dataPath);
        // Inserted just before the template datasource, in the same way as the delegator.
        datasources.add(datasources.indexOf(hsqlDatasource), datasource);

        // Write the file out
        writeXML(entityEngineXML, document);
    }

private synchronized void addNewDomain(String username, String newDomain, boolean withOfbiz) throws Exception{
    //Read the config file
    String resinconf = getAccountsHome() + "/server.xml";
    Document document = readXML(resinconf);
    Element host = (Element)document.selectSingleNode("//host[@id='www.zenravia.com']");
    // If a host with this domain id already exists, the file is left untouched, so repeating the
    // call adds no duplicate.
    Element newHost = (Element)document.selectSingleNode("//host[@id='" + newDomain + "']");
    if(newHost == null) {
        String home = getAccountsHome() + "/" + username + "/";
        // For home "/acc" and user "bob", the copy's app-dir becomes "/acc/bob/" and its logs go
        // to "/acc/bob/log/access.log" and "/acc/bob/log/error.log".
        newHost = host.createCopy();
        newHost.addAttribute("id", newDomain);
        newHost.element("app-dir").setText(home);
        newHost.element("access-log").addAttribute("id", home + "log/access.log");
        newHost.element("error-log").addAttribute("id", home + "log/error.log");
        newHost.addComment("Date is: "+new Date());
        // With the ofbiz flag set, the host also gets three web-apps mapped to catalogmgr,
        // ordermgr and partymgr directories under the account home.
        if(withOfbiz) {
            Element subApp = newHost.addElement("web-app");
            subApp.addAttribute("id","/ofbiz/catalogmgr");
            subApp.addAttribute("app-dir", home + "ofbiz/catalogmgr/");
            subApp = newHost.addElement("web-app");
            subApp.addAttribute("id","/ofbiz/ordermgr");
            subApp.addAttribute("app-dir", home + "ofbiz/ordermgr/");
            subApp = newHost.addElement("web-app");
            subApp.addAttribute("id","/ofbiz/partymgr");
            subApp.addAttribute("app-dir", home + "ofbiz/partymgr/");
        }
        // Added as a sibling of the template host, at the end of their shared parent.
        host.getParent().add(newHost);
        writeXML(resinconf, document);
    }
}

private Document readXML(String path) throws Exception{
    FileInputStream in = new FileInputStream(path);
    try {
        return new SAXReader().read(in);
    } finally {
        // The stream is closed even when parsing fails.
        in.close();
    }
}

private void writeXML(String path, Document document) throws Exception{
    // Overwrites the file with an indented, trimmed form of the whole document; close flushes the
    // writer, so the file is complete only after it returns.
    OutputFormat format = OutputFormat.createCompactFormat();
    format.setIndent(true);
    format.setNewlines(true);
    format.setTrimText(true);
    XMLWriter writer = new XMLWriter(new FileWriter(path), format);
    writer.write(document);
    writer.close();
}

    private synchronized void addNewHost(String username) throws Exception {
        //Read the config file
        String resinconf = getAccountsHome() + "/server.xml";
        Document document = readXML(resinconf);
        Element host = (Element)document.selectSingleNode("//host[@id='www.zenravia.com']");
        // A web-app is added under the template host only when this lookup finds none; the new one
        // maps "/<username>" to the account directory.
        Element app = (Element)host.selectSingleNode("web-app[@id='" + username + "']");
        if(app == null) {
            Element newapp =  DocumentHelper.createElement("web-app");
            newapp.addAttribute("id", "/" + username);
            newapp.addAttribute("app-dir", getAccountsHome() + "/" + username);
            host.add(newapp);

            //re-write the document
            OutputFormat format = OutputFormat.createCompactFormat();
            XMLWriter writer = new XMLWriter(new FileWriter(resinconf), format);
            writer.write(document);
            writer.close();
        }
    }

    public void notifyWorld(User inUser) throws Exception {
        notifyWorld(inUser, "localhost");
    }

    public void notifyWorld(User inUser, String server) throws Exception {
        StringBuffer buf = new StringBuffer();
        buf.append("<p>A test account or actual account was just created.  A sales associate should send a follow up email within 15 days.</p>\n");
        buf.append("<p>The following information was supplied by the user when creating the account:</p>\n");
        buf.append("<table border=\"1\" cellpadding=\"3\" noshade>\n");
        // Adds one table row per user property, with the key in the header cell and the value in
        // the data cell, both escaped.
        Iterator iter = inUser.getProperties().entrySet().iterator();
        while (iter.hasNext()) {
            buf.append("  <tr>\n");
            Map.Entry entry = (Map.Entry) iter.next();
            buf.append("    <th align=\"right\"><i>" + escapeHtml(entry.getKey()) + "</i></th>\n");
            buf.append("    <td>" + escapeHtml(entry.getValue()) + "</td>\n");
            buf.append("  </tr>\n");
        }
        buf.append("</table>\n");
        buf.append("<p/>\n");
        // The subject joins the user name and the sitetype property, so user "bob" gives "bob
        // setup on " followed by that value, or "null" if it is unset.
        new PostMail().postMail("sales-list@sitehost.example",
                                inUser.getUserName() + " setup on " + inUser.get("sitetype"),
                                buf.toString(), "sender@sitehost.example", server);
    }

    // User-supplied values go into an HTML mail body, so markup characters are escaped
    private static String escapeHtml(Object inValue) {
        // A null value becomes the text "null"; for example, a<b & "c" becomes a&lt;b &amp;
        // &quot;c&quot;.
        String text = String.valueOf(inValue);
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    public String getAccountsHome() {
        return fieldAccountsHome;
    }

    public void setAccountsHome(String accountHome) {
        fieldAccountsHome = accountHome;
    }
}
