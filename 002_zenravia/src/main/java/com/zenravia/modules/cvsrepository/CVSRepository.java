package com.zenravia.modules.cvsrepository;

import com.anthonyeden.lib.config.Configuration;
import com.anthonyeden.lib.log.LogManager;
import com.anthonyeden.lib.log.Logger;
import com.zenravia.util.OutputFiller;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.List;

import org.syrator.FileRevision;
import org.syrator.repository.filesystem.FileSystemRepository;

/**
 * The CVSRepository stores its files on the local file system and
 * keeps them in a CVS repository.
 * 
 * @see org.syrator.repository.filesystem.FileSystemRepository
 */
public class CVSRepository extends FileSystemRepository {
	/**
	 * Every write first goes to the local file system through the superclass and is then committed
	 * to CVS over a connection opened for that single operation.
	 */
	private static final Logger log = LogManager.getLogger(CVSRepository.class.getName());

	/** The CVS root, as determined by the configuration file */
	protected CVSRoot fieldCVSRoot;

	/** The password for the above CVS connection */
	protected String fieldPassword;

	/**
	 * Default constructor
	 */
	public CVSRepository() {
	}

	/**
	 * Configures this CVS Repository Module based on the configuration
	 * supplied.
	 *
	 * @param inConfig The Configuration object used to determine this
	 *        modules startup parameters
	 */
	public void loadConfiguration(Configuration inConfig)
		throws Exception {
		super.loadConfiguration(inConfig);

		// The password defaults to the empty string when it is not configured.
		fieldCVSRoot = new CVSRoot(inConfig.getChildValue("cvsroot"));
		fieldPassword = inConfig.getChildValue("password");
		if (fieldPassword == null) {
			fieldPassword = "";
		}
	}

	/**
	 * Writes the contents of a byte array to a file and commits it.
	 * <p>
	 * @param inPath Path to the file
	 * @param inContent Data to be written to file
	 * @exception Exception if the file could not be written or committed
	 */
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
	 * Adds a new file to the CVS repository.  Parent directories that
	 * are not yet in the repository are added first.
	 * 
	 * @param inConnection the connection to use to add the file
	 * @param inFileToCommit the file to commit
	 * @param inMessage The comment to be applies to the file when 
	 * the file is added into the repository.
	 * @exception CVSException if the new file cannot be added.
	 */
	protected void addNewFile(CVSConnection inConnection, File inFileToCommit, String inMessage) throws CVSException {
		//add the file to its parent directory, ensuring the dirs
		//are in CVS.  If the dirs are not in CVS, CVS will croak.
		File dir = inFileToCommit.getParentFile();
		// Climbs parent by parent until it finds a directory CVS already knows, then adds the
		// missing ones top-down. A file with no parent cannot be added.
		if (dir == null) {
			//if the file is at the root, it's foreign to CVS
			throw new ForeignFileException("Tried to add file that is not rooted in a CVS repository");
		}
		if (!inConnection.fileExists(dir)) {
			this.addNewFile(inConnection, dir, inMessage);
		}
		inConnection.addNewFile(inFileToCommit, inMessage);
	}

	/**
	 * List all of the revisions for a file
	 * <p>
	 * @param inPath
	 * @return List list of FileRevision objects
	 * @throws Exception
	 * @see org.syrator.FileRevision
	 */
	public List getRevisions(String inPath) throws Exception {
		File file = pathToFile(inPath);
		List result = null;
		CVSConnection cvsConnection = createCVSConnection();
		try {
			result = cvsConnection.getRevisions(file);
		} finally {
			cvsConnection.close();
		}
		return result;
	}

	/**
	 * Reads the whole revision into memory as a string using the platform default charset.
	 */
	public String getRevision(String inPath, FileRevision inRevision) throws Exception {
		File file = pathToFile(inPath);
		StringWriter writer = new StringWriter();
		CVSConnection cvsConnection = createCVSConnection();
		InputStream in = null;
		try {
			in = cvsConnection.getRevisionStream(file, inRevision);
			new OutputFiller().fill(new InputStreamReader(in), writer);
		} finally {
			cvsConnection.close();
			if (in != null) {
				in.close();
			}
			writer.close();
		}
		return writer.toString();
	}

	/**
	 * Deletes a file from the repository.
	 * <p>
	 * @param inPath Path to the file
	 * @exception Exception if the file cannot be deleted
	 */
	public void remove(String inPath) throws Exception {
		File file = pathToFile(inPath);
		CVSConnection cvsConnection = createCVSConnection();
		try {
			// The local file is deleted first and the CVS removal follows. If the removal fails,
			// the file is gone from disk but still tracked in CVS.
			super.remove(inPath);
			removeFile(cvsConnection, file, "File removed via WSP");
		} finally {
			cvsConnection.close();
		}
	}

	/**
	 * Returns a new, verified and opened connection to the CVS server.
	 *
	 * @return the CVSConnection
	 * @exception CVSException the connection could not be open
	 */
	protected CVSConnection createCVSConnection() throws CVSException {
		String userName = getCVSRoot().getUserName();
		String password = fieldPassword;
		CVSRoot newCVSRoot = getCVSRoot().createCVSRoot(userName);
		String cvsRootStr = newCVSRoot.getCVSRootString();
		// Tests that the root is valid:
		CVSConnection connection = new CVSConnection(newCVSRoot, password);
		connection.verify();
		log.debug("Verified CVS connection at " + cvsRootStr);
		connection.open();
		log.debug("Opened CVS connection at " + cvsRootStr);
		// Local paths are resolved against the repository root inside the site context root, which
		// is the directory CVS treats as its working copy.
		File localRoot = new File(getSiteContext().getContextRoot(), getRoot());
		connection.setLocalRoot(localRoot);
		return connection;
	}

	/**
	 * Returns the CVS Root, as determined by the configuration
	 * file
	 *
	 * @return the CVS root
	 */
	protected CVSRoot getCVSRoot() {
		return fieldCVSRoot;
	}

	/**
	 * Overridden check-in.
	 */
	public void copy(String srcPath, String destPath) throws Exception {
		CVSConnection cvsConnection = createCVSConnection();
		try {
			super.copy(srcPath, destPath);
			commitFile(
				cvsConnection,
				pathToFile(destPath),
				"New file copied from " + srcPath + " via WSP",
				"Overwrote existing file with copy of " + srcPath + " via WSP");
		} finally {
			cvsConnection.close();
		}
	}

	/**
	 * Overridden check-in.
	 */
	public void move(String srcPath, String destPath) throws Exception {
		CVSConnection cvsConnection = createCVSConnection();
		try {
			// The destination is committed before the source is removed, so a failure part-way
			// leaves the file present in CVS rather than lost.
			super.move(srcPath, destPath);
			//add the new location
			commitFile(
				cvsConnection,
				pathToFile(destPath),
				"File moved from " + srcPath + " via WSP",
				"File overwritten because of move from " + srcPath + " via WSP");
			//remove the old location
			removeFile(cvsConnection, pathToFile(srcPath), "File moved to " + destPath + " via WSP");

		} finally {
			cvsConnection.close();
		}

	}

	/**
	 * Commits the file specified.  If the file already exists, then
	 * it calls {@link CVSConnection#writeExistingFile(File, String)},
	 * otherwise it calls {@link #addNewFile(CVSConnection, File, String)}
	 * @param inConnection the connection to use
	 * @param inFile the file to commit
	 * @param inNewMessage the message to apply to newly added files
	 * @param inExistingMessage the message to apply to existing files
	 * @exception Exception the file could not be committed.
	 * @see CVSConnection#writeExistingFile(File, String)
	 * @see #addNewFile(CVSConnection, File, String)
	 */
	protected void commitFile(CVSConnection inConnection, File inFile, String inNewMessage, String inExistingMessage) throws Exception {
		if (inConnection.fileExists(inFile)) {
			inConnection.writeExistingFile(inFile, inExistingMessage);
		} else {
			this.addNewFile(inConnection, inFile, inNewMessage);
		}
	}

	/**
	 * Does nothing when CVS does not know the file. A ForeignFileException is logged and swallowed
	 * instead of failing the whole operation.
	 */
	protected void removeFile(CVSConnection inConnection, File inFile, String inMessage) throws Exception {
		if (inConnection.fileExists(inFile)) {
			try {
				inConnection.removeFile(inFile, inMessage);
			} catch (ForeignFileException ffe) {
				//could be that the dir is out of CVS and not the file
				//so, we'll let this go, for now.
				log.warn(
					"File "
						+ inFile
						+ " supposedly exists in the CVS repository, but nonetheless got error: "
						+ ffe.getMessage());
			}
		}
	}

}
