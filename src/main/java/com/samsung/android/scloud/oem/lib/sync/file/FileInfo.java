/*
 * Maps file names to timestamps in a HashMap; adding a name that is already present replaces its
 * timestamp, and names come back in no set order.
 */
package com.samsung.android.scloud.oem.lib.sync.file;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FileInfo {
	private Map<String, Long> fileTimestamps;

	public FileInfo() {
		fileTimestamps = new HashMap<String, Long>();
	}

	public Iterator<String> getFileName() {
		return fileTimestamps.keySet().iterator();
	}

	public void addFileInfo(String filename, long originalTimeStamp) {
		fileTimestamps.put(filename, originalTimeStamp);
	}

	public int getFileInfoCount() {
		return fileTimestamps.size();
	}

	public long getTimeStamp(String key) {
		// An unknown key yields null, and unboxing that null throws NullPointerException.
		return fileTimestamps.get(key);
	}
}
