package de.gartavo.allaboutsamsung.object;

import java.io.File;

/**
 * A cached file and its expiry in epoch milliseconds.
 */
public class CacheFileContainer {
	public File file;
	public long expiry;

	public CacheFileContainer(File file, long expiry) {
		this.file = file;
		this.expiry = expiry;
	}
}
