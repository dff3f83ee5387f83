/*
 * Tree node for one file or directory, whose children are built lazily on the first getChildren
 * call. reloadChildren lists the directory and skips names ending with an ignored suffix. It
 * builds each child through createPageTreeNode, with the URL extended by fixPath, and puts sorted
 * directories before sorted files, ordered by compareTo on the name. Subclasses can override
 * createPageTreeNode to make children of their own type.
 */
package com.zenravia.modules.admin.filemanager;

import com.zenravia.webui.tree.DefaultWebTreeNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import tyrex.util.ArraySet;

public class PageTreeNode extends DefaultWebTreeNode implements Comparable {

	protected File fieldFile;

	protected Set fieldIgnoreTypes;
	protected Set getIgnoreTypes() {
		if (fieldIgnoreTypes == null) {
			fieldIgnoreTypes = new ArraySet();
		}
		return fieldIgnoreTypes;
	}
	protected void setIgnoreTypes(Set inIgnoreTypes) {
		fieldIgnoreTypes = inIgnoreTypes;
	}
	/**
	 * The root, given an empty path, is labelled / instead of its file name.
	 */
	public PageTreeNode(File inFile, String inPath) {
		super(
			inPath.equals("")
				?
				"/"
				:
				inFile.getName(),
			inPath);
		this.fieldFile = inFile;
		setLeaf(!inFile.isDirectory());
		// Every node starts with only the CVS suffix, because createPageTreeNode calls this
		// constructor.
		getIgnoreTypes().add("CVS");
		
	}
	public void reloadChildren() {
		getChildren().clear();
		List directories = new ArrayList();
		List files = new ArrayList();
		if (getFile().isDirectory()) {
			File[] childFiles = getFile().listFiles();
			File childFile = null;
			String path = null;
			PageTreeNode child;
			for (int i = 0; i < childFiles.length; i++) {
				childFile = childFiles[i];
				String name = childFile.getName();
				boolean okToAdd = true;
				for (Iterator iter = getIgnoreTypes().iterator();iter.hasNext();) {
					String key = (String) iter.next();
					// This is a suffix match, so a name such as myCVS is skipped as well.
					if (name.endsWith(key)) {
						okToAdd = false;
						break;
					}
				}
				if (okToAdd) {
					path = fixPath(childFile);
					child = createPageTreeNode(childFile, path);
					if (childFile.isDirectory()) {
						directories.add(child);
					} else {
						files.add(child);
					}
				}
			}
			Collections.sort(directories);
			Collections.sort(files);
			getChildren().addAll(directories);
			getChildren().addAll(files);

		}
	}
	protected PageTreeNode createPageTreeNode(File childFile, String path) {
		return new PageTreeNode(childFile, path);
	}
	/**
	 * With URL /docs, a child a.html gets /docs/a.html; with URL /, it gets /a.html and no double
	 * slash.
	 */
	protected String fixPath(File inChildFile) {
		//TODO need to fix this?  Is okay for the id?
		if (!this.getURL().endsWith("/")) {
			return this.getURL() + "/" + inChildFile.getName();
		} else {
			return this.getURL() + inChildFile.getName();
		}
	}
	public File getFile() {
		return fieldFile;
	}
	public List getChildren() {
		// The list is assigned before reloadChildren runs, so that method's own getChildren calls
		// reuse it instead of recursing.
		if (fieldChildren == null) {
			fieldChildren = new ArrayList();
			this.reloadChildren();
		}
		return fieldChildren;
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		// Null sorts before any node, other types compare as equal, and names compare
		// case-sensitively.
		if (o == null) {
			return 1;
		}
		if (o instanceof PageTreeNode) {
			PageTreeNode node = (PageTreeNode)o;
				return getFile().getName().compareTo(node.getFile().getName());
		}
		return 0;
	}
}
