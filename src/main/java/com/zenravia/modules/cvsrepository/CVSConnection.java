package com.zenravia.modules.cvsrepository;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.syrator.FileRevision;
import org.netbeans.lib.cvsclient.Client;
import org.netbeans.lib.cvsclient.admin.AdminHandler;
import org.netbeans.lib.cvsclient.admin.StandardAdminHandler;
import org.netbeans.lib.cvsclient.command.Command;
import org.netbeans.lib.cvsclient.command.GlobalOptions;
import org.netbeans.lib.cvsclient.command.PipedFileInformation;
import org.netbeans.lib.cvsclient.command.add.AddCommand;
import org.netbeans.lib.cvsclient.command.commit.CommitCommand;
import org.netbeans.lib.cvsclient.command.log.LogCommand;
import org.netbeans.lib.cvsclient.command.log.LogInformation;
import org.netbeans.lib.cvsclient.command.remove.RemoveCommand;
import org.netbeans.lib.cvsclient.command.status.StatusCommand;
import org.netbeans.lib.cvsclient.command.status.StatusInformation;
import org.netbeans.lib.cvsclient.command.update.UpdateCommand;
import org.netbeans.lib.cvsclient.connection.Connection;
import org.netbeans.lib.cvsclient.event.CVSAdapter;
import org.netbeans.lib.cvsclient.event.FileInfoEvent;
import org.netbeans.lib.cvsclient.event.MessageEvent;

/**
 * Interface to the CVS Repository.  The CVS Connection must be explicitly
 * closed using <code>close</code> to avoid leaving resources open.
 */
public class CVSConnection {
    
    /**
     * Shared by all connections and by the nested listener, which logs server messages through it.
     */
    static final Log log = LogFactory.getLog(CVSConnection.class);
    
    protected CVSRoot fieldCVSRoot;
    protected String fieldPassword;
    /**
     * Connection, client, listener, options and admin handler are all created lazily by their
     * getters and then reused for the life of this object.
     */
    protected Connection fieldConnection;
    protected Client fieldClient;
    protected WSPCVSListener fieldListener;
    protected GlobalOptions fieldGlobalOptions;
    protected StandardAdminHandler fieldAdminHandler;

    /**
     * Constructor for the CVSConnection
     * 
     * @param inCVSRoot the CVS root. 
     * @param inPassword the password.
     */
    public CVSConnection(CVSRoot inCVSRoot, String inPassword) {
        fieldCVSRoot = inCVSRoot;
        fieldPassword = inPassword;
    }

    /**
     * @return CVSRoot.
     */
    public CVSRoot getCVSRoot() {
        return fieldCVSRoot;
    }

    /**
     * Verify the connection.
     * 
     * @throws AuthenticationException if the authentication fails.
     */
    public void verify() throws AuthenticationException {
        try {
            // Verifying creates the underlying connection if needed; the library's authentication
            // failure is rewrapped in this package's exception type.
            getConnection().verify();
        } catch (org.netbeans.lib.cvsclient.connection.AuthenticationException ae) {
            throw new AuthenticationException(ae);
        }
        log.debug("Verified CVS connection at " + getCVSRoot().getCVSRootString());
    }
    
    /**
     * Open the connection.
     * 
     * @throws CVSException if an exception ocurrs.
     */
    public void open() throws CVSException {
        try {
            getConnection().open();
        } catch (org.netbeans.lib.cvsclient.connection.AuthenticationException ae) {
            throw new AuthenticationException(ae);
        } catch (org.netbeans.lib.cvsclient.command.CommandAbortedException cae) {
            throw new CVSException(cae);
        }
        log.debug("Opened CVS connection at " + getCVSRoot().getCVSRootString());
    }

    /**
     * Close the connection.
     * 
     * @throws CVSException if an exception ocurrs.
     */
    public void close() throws CVSException {
        try {
            // Checked directly instead of through getConnection so that closing a never-used
            // connection does not create one just to close it.
            if (fieldConnection != null) {
                getConnection().close();
            }
        } catch (java.io.IOException ioe) {
            // Any I/O failure while closing is reported as an AuthenticationException, not as a
            // plain CVSException.
            throw new AuthenticationException(ioe);
        }
        
        log.debug("Closed CVS connection at " + getCVSRoot().getCVSRootString());
    }

    /**
     * Set the local content root.
     * 
     * @param inRoot the File.
     * @throws CVSException if a CVS exception occurs.
     */
    public void setLocalRoot(File inRoot) throws CVSException {
        try {
            // The client receives a canonical absolute path, so relative paths and symbolic links
            // are resolved before any command runs.
            getClient().setLocalPath(inRoot.getAbsoluteFile().getCanonicalFile().toString());
        } catch (IOException ioe) {
            throw new CVSException(ioe);
        }
    }

    /**
     * Check if the file exists.
     * 
     * @param inFile the File.
     * @throws CVSException if a CVS exception occurs.
     */
    public boolean fileExists(File inFile) throws CVSException {
        // Directories are checked through their local CVS directory; files
        // are checked with 'cvs status'.
        
        if (inFile.exists() && inFile.isDirectory()) {
            // A directory counts as under version control only if it holds a local "CVS"
            // administration directory; the repository is not asked.
            return new File(inFile, "CVS").exists();
        }
        
        try {
            log.debug("Checking CVS status on " + inFile);
            StatusCommand status = new StatusCommand();
            status.setFiles(new File[] {inFile.getCanonicalFile()});
            status.setRecursive(false);
            // Server errors are ignored here because status on an unknown file can report errors;
            // the answer comes from the collected file info instead.
            executeCommand(status, true);

            // A file known to the repository has a repository file name.

            return (getListener().getFileInfoContainers().size() != 0)
                 && ((StatusInformation)
                    getListener().getFileInfoContainers().get(0)).getRepositoryFileName() != null;
        } catch (IOException ioe) {
            throw new CVSException(ioe);
        }
    }

    /**
     * Add and check-in new file with a description.
     * 
     * @param inFile
     * @param inMessage a message describing the file, in the usual CVS style.
     * @throws CVSException if a CVS exception occurs.
     */
    public void addNewFile(File inFile, String inMessage) throws CVSException {
        try {
            log.debug("Adding " + inFile + " to " + getCVSRoot().getCVSRootString());
            AddCommand add = new AddCommand() {
                public void messageSent(MessageEvent inEvent) {
                    // cvs 1.12 says "Directory X put under version control" where the library
                    // waits for "Directory X added to the repository" before it writes the new
                    // directory's CVS administration files.
                    String message = inEvent.getMessage();
                    if (message != null && message.startsWith("Directory ")
                        && message.endsWith(" put under version control")) {
                        inEvent = new MessageEvent(inEvent.getSource(), message.substring(0,
                            message.lastIndexOf(" put under")) + " added to the repository",
                            inEvent.isError());
                    }
                    super.messageSent(inEvent);
                }
            };
            // The add only schedules the file; the commit that follows is what records it in the
            // repository.
            File file = inFile.getCanonicalFile();
            add.setFiles(new File[] {file});
            // The library adds only from a working copy, so the add runs from the file's
            // directory, which CVS knows (CVSRepository adds missing directories first).
            String localPath = getClient().getLocalPath();
            getClient().setLocalPath(file.getParent());
            try {
                executeCommand(add);
            } finally {
                getClient().setLocalPath(localPath);
            }
               
            writeExistingFile(inFile, inMessage);
        } catch (IOException ioe) {
            throw new CVSException(ioe);
        }
    }

    /**
     * Check-in an existing file with a description.
     * 
     * @param inFile
     * @param inMessage a message describing the change made, if any,
     *   in the usual CVS style.
     * @throws CVSException if a CVS exception occurs.
     */
    public void writeExistingFile(File inFile, String inMessage) throws CVSException {
        try {
            log.debug("Committing " + inFile + " to " + getCVSRoot().getCVSRootString());
            CommitCommand commit = new CommitCommand();
            // A null builder means commit output is not parsed into file info containers.
            commit.setBuilder(null);
            commit.setFiles(new File[] {inFile.getCanonicalFile()});
            // Recursive matters only when the file passed in is a directory.
            commit.setRecursive(true);
            commit.setMessage(inMessage);
            executeCommand(commit);            
            log.debug("Committed " + inFile + " to " + getCVSRoot().getCVSRootString());
            // Like the cvs command, wait until the clock has passed the second of the commit: CVS
            // keeps file times to the second, so a change written within it would look unmodified.
            Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        } catch (IOException ioe) {
            throw new CVSException(ioe);
        } catch (InterruptedException ie) {
            throw new CVSException(ie);
        }
    }

    /**
     * List all revisions on the given filepath.
     * 
     * @param inFile
     * @return List containing FileRevision.
     */
    public List getRevisions(File inFile) throws CVSException {
        try {
            LogCommand logCmd = new LogCommand();
            logCmd.setFiles(new File[] {inFile.getCanonicalFile()});
            logCmd.setRecursive(false);
            executeCommand(logCmd);

            List containers = getListener().getFileInfoContainers();
            // Exactly one container is expected because one non-recursive log was run on a single
            // file; zero or several are treated as failure.
            if (containers.size() != 1) {
                throw new CVSException("LogCommand should have returned exactly one log " +
                   "info container");
            }

            LogInformation info = (LogInformation)containers.get(0);

            // Grab what we want

            List result = new ArrayList();
            // Only author, message and number are copied; other revision data such as dates is
            // dropped.
            Iterator iter = info.getRevisionList().iterator();
            while (iter.hasNext()) {
                LogInformation.Revision cvsRevision = (LogInformation.Revision)iter.next();

                FileRevision fileRevision = new FileRevision();
                fileRevision.setAuthor(cvsRevision.getAuthor());
                fileRevision.setMessage(cvsRevision.getMessage());
                fileRevision.setNumber(cvsRevision.getNumber());
                result.add(fileRevision);
            }

            return result;
        } catch (IOException ioe) {
            throw new CVSException(ioe);
        }
    }

    /**
     * Return input stream to the given file (revision) on the given filepath.
     * 
     * @param inFile
     * @param inRevision
     * @return BufferedInputStream over the revision's contents.
     * @throws CVSException if a CVS exception occurs.
     */
    public InputStream getRevisionStream(File inFile, FileRevision inRevision)
          throws CVSException {
        try {
            UpdateCommand update = new UpdateCommand();
            update.setFiles(new File[] {inFile.getCanonicalFile()});
            update.setRecursive(false);
            // Piping makes the server send the requested revision to a temporary file instead of
            // overwriting the working copy.
            update.setPipeToOutput(true);
            update.setUpdateByRevision(inRevision.getNumber());
            // Errors are ignored so that server messages during the piped update do not abort it;
            // the container count check below catches real failures.
            executeCommand(update, true);

            List containers = getListener().getFileInfoContainers();
            if (containers.size() != 1) {
                throw new CVSException("UpdateCommand should have returned exactly one piped " +
                    "file info container, not " + containers.size());
            }

            PipedFileInformation info = (PipedFileInformation) containers.get(0);
            // The caller owns the returned stream and must close it; the temporary file is read as
            // it stands.
            return new BufferedInputStream(new FileInputStream(info.getTempFile()));
        } catch (IOException ioe) {
            throw new CVSException(ioe);
        }
    }

    /**
     * Remove the given file and commit the removal.
     * 
     * @param inFile
     * @param inMessage a message describing the file's removal, in the usual
     *   CVS style.
     * @throws CVSException if a CVS exception occurs.
     */
    public void removeFile(File inFile, String inMessage) throws CVSException {
        try {
            log.debug("Removing " + inFile + " from " + getCVSRoot().getCVSRootString());
            RemoveCommand remove = new RemoveCommand();
            remove.setFiles(new File[] {inFile.getCanonicalFile()});

            try {
                // A server error about an unknown file is turned into ForeignFileException; all
                // other server errors propagate unchanged.
                executeCommand(remove);
            } catch (CVSServerException cse) {
                if (cse.containsErrorSubstring("cvs server: nothing known about ")) {
                    throw new ForeignFileException("Tried to remove " + inFile
                       + " from the CVS repository when it had not been previously added");
                } else throw cse;
            }
            
            // Like add, remove only schedules the change, so a commit is needed to make the
            // removal permanent.
            writeExistingFile(inFile, inMessage);
        } catch (IOException ioe) {
            throw new CVSException(ioe);
        }
    }
    
    /**
     * Execute the given command, throwing an exception if any errors
     * occur.
     * 
     * @param inCommand the Command.
     * @throws CVSException if a CVS exception occurs.
     */
    protected void executeCommand(Command inCommand) throws CVSException {
    	executeCommand(inCommand, false);
    }
    
    /**
     * Execute the given command, throwing an exception if any errors
     * occur, unless server errors are to be ignored.
     * 
     * @param inCommand the Command.
     * @param inIgnoreErrors whether server errors are ignored.
     * @throws CVSException if a CVS exception occurs
     */
    protected void executeCommand(Command inCommand, boolean inIgnoreErrors) throws CVSException {
        try {
            // The listener is shared by all commands, so it is cleared first; callers read its
            // containers right after this call and before the next command replaces them.
            getListener().clear();
            getClient().executeCommand(inCommand, getGlobalOptions());
            if (!inIgnoreErrors && getListener().hasErrors()) {
                throw new CVSServerException(getListener().getErrors());
            }
        } catch (CVSException ce) {
            // Rethrown as is so CVSServerException and its subclasses reach callers without being
            // wrapped again.
            throw ce;       // Avoid double-wrapping
        } catch (Exception ex) {
            throw new CVSException(ex);
        }
    }

    /**
     * @return the String.
     */
    protected String getPassword() {
        return fieldPassword;
    }

    /**
     * @return Connection
     */
    protected Connection getConnection() {
        if (fieldConnection == null) {
            fieldConnection = getCVSRoot().createConnection(getPassword());
        }
        return fieldConnection;
    }

    /**
     * @return Client
     */
    protected Client getClient() {
        if (fieldClient == null) {
            // Creating the client also creates the connection, and the listener is registered once
            // here so every later command reports to it.
            fieldClient = new Client(getConnection(), getAdminHandler());
            fieldClient.getEventManager().addCVSListener(getListener());
        }
        return fieldClient;
    }

    /**
     * @return WSPCVSListener
     */
    protected WSPCVSListener getListener() {
        if (fieldListener == null) {
            fieldListener = new WSPCVSListener(this);
        }
        return fieldListener;
    }

    /**
     * @return GlobalOptions
     */
    protected GlobalOptions getGlobalOptions() {
        if (fieldGlobalOptions == null) {
            fieldGlobalOptions = new GlobalOptions();
            // The options carry the CVS root string as it stood when first built; a later change
            // to the root would not reach them.
            fieldGlobalOptions.setCVSRoot(getCVSRoot().getCVSRootString());
        }
        return fieldGlobalOptions;
    }

    /**
     * @return AdminHandler
     */
    protected AdminHandler getAdminHandler() {
        if (fieldAdminHandler == null) {
            fieldAdminHandler = new StandardAdminHandler();
        }
        return fieldAdminHandler;
    }

    /**
     * CVS listener.
     *
     */
    protected static class WSPCVSListener extends CVSAdapter {

		private final CVSConnection cvsConnection;
		protected StringBuffer fieldBuffer;
        protected List fieldErrors;
        protected List fieldFileInfoContainers;

        /**
         * Constructor for CVSListener
         * @param cvsConnection the owning connection
         */
        protected WSPCVSListener(CVSConnection cvsConnection) {
			this.cvsConnection = cvsConnection;
            fieldBuffer = new StringBuffer();
            fieldErrors = new ArrayList();
            fieldFileInfoContainers = new ArrayList();
        }

        /**
         * Message Sent
         * @param inEvent MessageEvent
         */
        public void messageSent(MessageEvent inEvent) {
            // Tagged lines are joined in the buffer until a full message is ready;
            // parseTaggedMessage returns null until then, and nothing is recorded for those lines.
            String line = inEvent.getMessage();
            String message = null;

            if (inEvent.isTagged()) {
                message = MessageEvent.parseTaggedMessage(fieldBuffer, line);
            } else {
                message = line;
            }

            if (message != null) {
                // cvs 1.12 names the command ("cvs commit: ") where older servers said "cvs server: ",
                // and quotes `cvs commit'.
                message = message.replaceFirst("^cvs [a-z]+: ", "cvs server: ")
                    .replace("`cvs commit'", "'cvs commit'");
                boolean isError = inEvent.isError();

                // The server sends these progress and scheduling notices on the error stream, so
                // they are logged as information rather than counted as errors. Otherwise a normal
                // add or remove would fail in executeCommand.
                if (inEvent.isError()) {
                    if ((message.startsWith("cvs server: scheduling ") &&
                        (message.endsWith(" for addition") ||
                         message.endsWith(" for removal"))) ||
                         (message.equals("cvs server: use 'cvs commit' to add this file permanently")) ||
                         (message.equals("cvs server: use 'cvs commit' to remove this file permanently")) ||
                         (message.startsWith("cvs server: Examining "))) {
                        isError = false;
                    }
                }

                if (isError) {
                    log.error(message);
                    fieldErrors.add(message);
                } else {
                    log.info(message);
                }
            }
        }

        /**
         * File Information Generated
         * @param inEvent FileInfoEvent
         */
        public void fileInfoGenerated(FileInfoEvent inEvent) {
            fieldFileInfoContainers.add(inEvent.getInfoContainer());
        }

        /**
         * Clear listener stream.
         */
        public void clear() {
            // The buffer is replaced rather than emptied so a partial tagged message from an
            // earlier command cannot join the next one.
            fieldBuffer = new StringBuffer();
            fieldErrors.clear();
            fieldFileInfoContainers.clear();
        }

        /**
         * @return List
         */
        public List getFileInfoContainers() {
            // Returns the live list, which the next command's clear() empties; callers must use it
            // before running another command.
            return fieldFileInfoContainers;
        }

        /**
         * @return boolean
         */
        public boolean hasErrors() {
            return fieldErrors.size() > 0;
        }

        /**
         * @return List
         */
        public List getErrors() {
            return fieldErrors;
        }

    }

}
