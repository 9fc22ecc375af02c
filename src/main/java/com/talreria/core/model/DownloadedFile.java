/*
 * Record of a downloaded document: its source URL, the local File it was saved to and a version
 * number. All three are fixed by the constructor, with no setters.
 */
package com.talreria.core.model;

import java.io.File;

/**
 * A document saved to local storage: where it came from, where it is and which version it is
 * (the server's last-modified time).
 */
public class DownloadedFile {

	private String url;
	private File file;
	private long version;

	public DownloadedFile(String url, File file, long version) {
		this.url = url;
		this.file = file;
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public File getFile() {
		return file;
	}

	public long getVersion() {
		return version;
	}
}
