/*
 * Writes one uploaded file into the site's default file-system repository. doExecute takes
 * basePath from the request parameters, then parses the multipart body, where the basePath, path
 * and file fields can replace or supply these values. Without a path field, the target is basePath
 * plus the client's file name with any directory removed. checkPath must pass before
 * repository.put stores the bytes.
 */
package com.zenravia.modules.admin.filemanager;

import com.anthonyeden.lib.config.Configuration;
import com.zenravia.WSPException;
import com.zenravia.action.HTTPAction;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.DiskFileUpload;
import org.syrator.SyraTorContext;
import org.syrator.SiteContext;
import org.syrator.repository.filesystem.FileSystemRepository;

public class FileUploadAction extends HTTPAction {

	public static final int MAX_SIZE = 10000000;

	/* (non-Javadoc)
	 * @see com.zenravia.action.HTTPAction#doExecute(org.syrator.SyraTorContext, com.anthonyeden.lib.config.Configuration, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void doExecute(
		SyraTorContext inContext,
		Configuration inConfiguration,
		HttpServletRequest inRequest,
		HttpServletResponse inResponse)
		throws Exception {
		SiteContext siteContext = (SiteContext) inContext.get("site");
		String basePath = inRequest.getParameter("basePath");
		FileSystemRepository repository = (FileSystemRepository) siteContext.getDefaultRepository();
		DiskFileUpload upload = new DiskFileUpload();
		// Items up to MAX_SIZE bytes are kept in memory, and a larger request makes parseRequest
		// throw.
		upload.setSizeThreshold(MAX_SIZE);
		upload.setSizeMax(MAX_SIZE);
		List fileItems = upload.parseRequest(inRequest);
		FileItem fileItem = null;
		FileItem item = null;
		String path = null;
		// When a field name repeats, the last item wins, and a basePath field in the body
		// overrides the query parameter.
		for (int i = 0; i < fileItems.size(); i++) {
			item = (FileItem) fileItems.get(i);
			if (item.getFieldName().equals("basePath")) {
				basePath = item.getString();
			}
			if (item.getFieldName().equals("path")) {
				path = item.getString();
			}
			if (item.getFieldName().equals("file")) {
				fileItem = item;
			}
		}
		
		if (basePath == null) {
			throw new WSPException("Could not find required parameter \"basePath\"");
		}
		if (path == null || path.equals("")){
			if (!basePath.endsWith("/")) {
				basePath = basePath + "/";
			}
			String fileName = fileItem.getName();
			// Either separator style counts, so C:\docs\a.txt gives slash 7 and, with basePath
			// /img, the path /img/a.txt. A name with no separator gives -1 and is used whole.
			int slash = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
			path =  basePath + fileName.substring(slash + 1);
		}
		checkPath(path);
		repository.put(path, fileItem.get());
	}

	private void checkPath(String inPath) throws WSPException {
		// Empty and . segments add nothing, so a leading slash is ignored, while a/../../b goes to
		// depths 1, 0, -1 and throws at the second ..
		String[] segments = inPath.replace('\\', '/').split("/");
		int depth = 0;
		for (int i = 0; i < segments.length; i++) {
			if (segments[i].equals("..")) {
				depth--;
				if (depth < 0) {
					throw new WSPException("Path \"" + inPath + "\" is outside of the repository");
				}
			} else if (!segments[i].equals("") && !segments[i].equals(".")) {
				depth++;
			}
		}
	}
}
