package de.gartavo.allaboutsamsung.cache;

import java.io.File;
import java.io.FileFilter;

public class PngFilter implements FileFilter {
	@Override
	public boolean accept(File file) {
		return file.getName().endsWith(".png");
	}
}
