package com.zenravia.modules.cvsrepository;

import com.anthonyeden.lib.config.Configuration;
import com.rensadex.users.User;
import com.zenravia.util.OutputFiller;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.syrator.FileRevision;
import org.syrator.SyraTorContext;
import org.syrator.repository.filesystem.FileSystemRepository;

/**
 * <p>A simple CVS-enabled SyraTor repository.  It extends
 * <code>org.syrator.repository.filesystem.FileSystemRepository</code>.
 * After writing to the file system, it records the changes in CVS.</p>
 *
 * <p>There is no API to expose the CVS functionality to other WSP
 * modules.  Modules that change content write it through the
 * repository methods, and the repository imports that content into
 * CVS.</p>
 *
 * @see org.syrator.repository.filesystem.FileSystemRepository
 */
public class CVSRepository extends FileSystemRepository {
	/**
	 * Shared by all instances of this repository class.
	 */
	static final Log log = LogFactory.getLog(CVSRepository.class);

	protected CVSRoot fieldCVSRoot;
	protected String fieldPassword;

	/**
	 * Default constructor
	 */
	public CVSRepository() {
	}

        //* LIFECYCLE APIS

	@Override
	public void loadConfiguration(Configuration inConfig) throws Exception {
		super.loadConfiguration(inConfig);

		// The cvsroot value is parsed once here. Every connection later derives its root from it,
		// keeping the same user name.
		fieldCVSRoot = new CVSRoot(inConfig.getChildValue("cvsroot"));

		fieldPassword = inConfig.getChildValue("password");

		// A missing password becomes an empty string, so createCVSConnection never passes null as
		// the password.
		if(fieldPassword == null)
			fieldPassword = "";
	}

        //* REPOSITORY API

	@Override
	public synchronized void put(
			SyraTorContext inContext,
			String          inPath,
			byte []         inContent) throws Exception {
		// The connection is created and verified before anything is written. If CVS cannot be
		// reached, put fails before super.put touches the file system.
		CVSConnection cxn = createCVSConnection();

		try {
			User user = (User)inContext.get("user");

			// We actually put the file, too!
			super.put(inContext, inPath, inContent);

			// The file is written to disk first and then committed. commitFile decides between add
			// and commit by whether CVS already knows the file.
			commitFile(cxn, pathToFile(inPath),
					"New file created by " + user.getUserName(),
					"Edited by " + user.getUserName());
		}
		finally {
			// Closed on success and on failure alike.
			cxn.close();
		}
	}

	/**
	 * Writes the contents of a byte array to a file and commits it.
	 * <p>
	 * @param inPath Path to the file
	 * @param inContent Data to be written to file
	 * @exception Exception if the file could not be written or committed
	 */
	@Override
	public synchronized void put(String inPath, byte[] inContent) throws Exception {
		CVSConnection cvsConnection = createCVSConnection();
		try {
			super.put(inPath, inContent);
			commitFile(cvsConnection, pathToFile(inPath), "New file created via WSP", "User edit from WSP");
		} finally {
			cvsConnection.close();
		}

	}

	/**
	 * Adds a file to CVS without being concerned about whether or not the
	 * directory containing the file has already been registered in CVS.  If
	 * the directory does not exist in CVS, then this method is called
	 * recursively to ensure that the directory is added.  Then the file is
	 * added.  The message used is <code>inMessage</code>.
	 */
	protected void addNewFile(
			CVSConnection inConnection,
			File          inFileToCommit,
			String        inMessage) throws CVSException {
		log.debug("Adding file: " +
				inFileToCommit.getAbsolutePath());

		// A file with no parent ends the upward walk with ForeignFileException instead of
		// recursing further.
		File dir = inFileToCommit.getParentFile();
		if(dir == null) {
			throw new ForeignFileException("Tried to add file that " +
				"is not rooted in a CVS repository");
		}

		if(!inConnection.fileExists(dir)) {
			log.debug("Did not exist: " +
					inFileToCommit.getAbsolutePath());
			// The recursion climbs until it reaches a directory CVS knows. Each level is then
			// added on the way back down, so a directory is always added before anything inside
			// it.
			addNewFile(inConnection, dir, inMessage);
		}

		// if it exists, we can proceed to add the file
		log.debug("calling add: " +
				inFileToCommit.getAbsolutePath());

		inConnection.addNewFile(inFileToCommit, inMessage);
	}

	@Override
	public List getRevisions(String inPath) throws Exception {
		File file = pathToFile(inPath);

		CVSConnection cxn = createCVSConnection();
		List revisions = null;

		try {
			// The connection is closed before the list is returned.
			revisions = cxn.getRevisions(file);
		}
		finally {
			cxn.close();
		}

		return revisions;
	}

	@Override
	public String getRevision(String inPath, FileRevision inRevision)
	throws Exception {
		File file = pathToFile(inPath);

		StringWriter writer = new StringWriter();
		CVSConnection cxn = createCVSConnection();
		InputStream in = null;

		try {
			in = cxn.getRevisionStream(file, inRevision);
			// The reader uses the platform default charset to turn the revision bytes into text.
			new OutputFiller().fill(new InputStreamReader(in), writer);
		}
		finally {
			// The connection, the stream and the writer are released whether or not reading
			// failed.
			cxn.close();
			if(in != null) {
				in.close();
			}
			writer.close();
		}

		return writer.toString();
	}

	@Override
	public void remove(String inPath) throws Exception {
		File file = pathToFile(inPath);

		CVSConnection cxn = createCVSConnection();

		try {
			// The file is removed from disk first. If that throws, CVS is left untouched.
			super.remove(inPath);
			removeFile(cxn, file, "File removed via WSP");
		}
		finally {
			cxn.close();
		}
	}

        //* INTERNAL APIS

	/**
	 * Creates, verifies and opens a CVSConnection rooted at this
	 * repository's local root directory.
	 */
	protected CVSConnection createCVSConnection() throws CVSException {
		// Every connection logs in as the user named in the configured cvsroot.
		String userName = getCVSRoot().getUserName();
		CVSRoot root = getCVSRoot().createCVSRoot(userName);
		String rootStr = root.getCVSRootString();

		CVSConnection cxn = new CVSConnection(root, fieldPassword);
		// password verification logic
		cxn.verify();
		log.debug("Verified CVS connection at " + rootStr);
		cxn.open();
		log.debug("Opened CVS connection at " + rootStr);

		// Local files handed to this connection live under this directory: the repository root
		// resolved against the site context root.
		File localRoot = new File(getSiteContext().getContextRoot(),
				getRoot());
		cxn.setLocalRoot(localRoot);

		return cxn;
	}

	/**
	 * Returns the CVS root to use to retrieve, add, and commit files.
	 */
	protected CVSRoot getCVSRoot() {
		return fieldCVSRoot;
	}

	public void copy(String inSrcPath, String inDestPath)
		throws Exception {
		CVSConnection cxn = createCVSConnection();

		try {
			super.copy(inSrcPath, inDestPath);

			commitFile(cxn, pathToFile(inDestPath),
					"New file copied from " + inSrcPath + " via WSP",
					"Overwrote existing file with copy of " +
					inSrcPath + " via WSP");
		}
		finally {
			cxn.close();
		}
	}

	public void move(String inSrcPath, String inDestPath)
		throws Exception {
		CVSConnection cxn = createCVSConnection();

		try {
			// The destination is committed before the source is removed from CVS. If the commit
			// throws, the source's CVS entry stays.
			super.move(inSrcPath, inDestPath);

			commitFile(cxn, pathToFile(inDestPath),
					"File moved from " + inSrcPath + " via WSP",
					"File overwritten because of move from " +
					inSrcPath + " via WSP");
			removeFile(cxn, pathToFile(inSrcPath),
					"File moved to " + inDestPath + " via WSP");
		}
		finally {
			cxn.close();
		}
	}

	/**
	 * Commits a file which may or may not already exist in the
	 * underlying CVS repository.  If the file didn't already exist,
	 * it is added to the repository with message
	 * <code>inNewMessage</code>.  If the file did already exist, it
	 * is written with message <code>inExistingMessage</code>.
	 * This convenience method is useful for committing files
	 * immediately after copy methods are called, since it makes no
	 * difference to the client whether or not the file already
	 * existed in the repository.
	 */
	protected void commitFile(
			CVSConnection inConnection,
			File          inFile,
			String        inNewMessage,
			String        inExistingMessage) throws Exception {
		// Existing files are committed with inExistingMessage. Unknown files go through
		// addNewFile, which also adds any missing parent directories.
		if(inConnection.fileExists(inFile)) {
			inConnection.writeExistingFile(inFile, inExistingMessage);
		}
		else {
			addNewFile(inConnection, inFile, inNewMessage);
		}
	}

	/**
	 * Remove the file from CVS.
	 */
	protected void removeFile(
			CVSConnection inConnection,
			File          inFile,
			String        inMessage) throws Exception {
		// Files CVS does not know are skipped without error.
		if(inConnection.fileExists(inFile)) {
			try {
				inConnection.removeFile(inFile, inMessage);
			} catch(ForeignFileException ffe) {
				log.warn("File " + inFile + " supposedly exists " +
						"in the CVS repository, but nonetheless " +
						"got error: " + ffe.getMessage());
			}
		}
	}
}
