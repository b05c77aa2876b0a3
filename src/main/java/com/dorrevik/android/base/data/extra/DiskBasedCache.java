/*
 * Synchronized disk cache whose file names come from hashing the two halves of each key. An
 * access-ordered map of file sizes, seeded from the folder sorted by modification time, tracks
 * recency and the running total. put() deletes files from the least recent end of that map until
 * the new entry fits.
 */
package com.dorrevik.android.base.data.extra;

import com.dorrevik.android.base.data.Cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of one file an entry under root (key, expiry, data); past maxBytes the least recently
 * used files are deleted.
 */
public class DiskBasedCache implements Cache {

	private final File mRoot;
	private final int mMaxBytes;
	/** File name to size, least recently used first; read from the folder on first use. */
	private LinkedHashMap<String, Long> mSizes;
	private long mTotal;

	public DiskBasedCache(File root, int maxBytes) {
		mRoot = root;
		mMaxBytes = maxBytes;
	}

	@Override
	public synchronized Entry get(String key) {
		String name = init(key);
		// This lookup also marks the file as most recently used, since the map is access-ordered.
		if (mSizes.get(name) == null) {
			return null;
		}
		File file = new File(mRoot, name);
		byte[] all = new byte[(int) file.length()];
		try {
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(all);
			} finally {
				in.close();
			}
			DataInputStream header = new DataInputStream(new ByteArrayInputStream(all));
			// Two keys can hash to the same file name; the stored key tells them apart, and a
			// mismatch counts as a miss.
			if (!key.equals(header.readUTF())) {
				return null;
			}
			Entry entry = new Entry();
			entry.ttl = header.readLong();
			// The data is whatever follows the header: for key "abc", writeUTF takes 2 + 3 bytes
			// and the long takes 8, so the data starts at offset 13.
			entry.data = Arrays.copyOfRange(all, all.length - header.available(), all.length);
			return entry;
		} catch (IOException e) {
			// An unreadable file is dropped from both the index and the disk.
			remove(name);
			return null;
		}
	}

	@Override
	public synchronized void put(String key, Entry entry) {
		String name = init(key);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(key);
			out.writeLong(entry.ttl);
			out.write(entry.data);
		} catch (IOException e) {
			return;
		}
		// The old file for this name goes first, so an entry too big to fit leaves no stale copy
		// behind.
		remove(name);
		if (bytes.size() > mMaxBytes) {
			return;
		}
		Iterator<Map.Entry<String, Long>> oldest = mSizes.entrySet().iterator();
		// Example: with a 1,048,576-byte maximum and 1,000,000 bytes used, a 100,000-byte entry
		// deletes least recent files until the total is at most 948,576.
		while (mTotal + bytes.size() > mMaxBytes && oldest.hasNext()) {
			Map.Entry<String, Long> e = oldest.next();
			new File(mRoot, e.getKey()).delete();
			mTotal -= e.getValue();
			oldest.remove();
		}
		File file = new File(mRoot, name);
		try {
			mRoot.mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				bytes.writeTo(out);
			} finally {
				out.close();
			}
			mSizes.put(name, (long) bytes.size());
			mTotal += bytes.size();
		} catch (IOException e) {
			// On a write failure the partial file is deleted and the index never lists it.
			file.delete();
		}
	}

	/** Reads the folder once and gives the file name for key. */
	private String init(String key) {
		if (mSizes == null) {
			mSizes = new LinkedHashMap<String, Long>(16, 0.75f, true);
			File[] files = mRoot.listFiles();
			if (files != null) {
				Arrays.sort(files, new Comparator<File>() {
					@Override
					public int compare(File a, File b) {
						return Long.compare(a.lastModified(), b.lastModified());
					}
				});
				for (File f : files) {
					mSizes.put(f.getName(), f.length());
					mTotal += f.length();
				}
			}
		}
		int half = key.length() / 2;
		// Example: key "abcd" splits into "ab" (hash 3105, hex c21) and "cd" (hash 3169, hex c61),
		// giving the name "c21c61".
		return Integer.toHexString(key.substring(0, half).hashCode()) + Integer.toHexString(key.substring(half).hashCode());
	}

	private void remove(String name) {
		Long size = mSizes.remove(name);
		if (size != null) {
			mTotal -= size;
			new File(mRoot, name).delete();
		}
	}
}
