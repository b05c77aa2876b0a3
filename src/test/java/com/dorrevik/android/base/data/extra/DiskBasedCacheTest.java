/*
 * Checks DiskBasedCache on a temporary folder, using fresh instances so that an entry written by
 * one instance is read back by another with its ttl. It also checks that a size limit is held by
 * dropping the least recently used entries, and that a key never stored reads as null.
 */
package com.dorrevik.android.base.data.extra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrevik.android.base.data.Cache;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiskBasedCacheTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	private static Cache.Entry entry(int size, long ttl) {
		Cache.Entry e = new Cache.Entry();
		e.data = new byte[size];
		// Marks the last byte with the size, so entries of different sizes differ in content and
		// not only in length; a size of 0 would index -1 and throw.
		e.data[size - 1] = (byte) size;
		e.ttl = ttl;
		return e;
	}

	private static long used(File root) {
		long total = 0;
		for (File f : root.listFiles()) {
			total += f.length();
		}
		return total;
	}

	@Test
	public void returnsWhatItStored() {
		File root = mFolder.getRoot();
		new DiskBasedCache(root, 10000).put("http://h/a?x=1", entry(300, 42));
		Cache.Entry got = new DiskBasedCache(root, 10000).get("http://h/a?x=1");
		assertArrayEquals(entry(300, 42).data, got.data);
		assertEquals(42, got.ttl);
		assertNull(new DiskBasedCache(root, 10000).get("http://h/b"));
	}

	@Test
	public void staysWithinItsSize_droppingTheLeastRecentlyUsed() {
		File root = mFolder.getRoot();
		DiskBasedCache cache = new DiskBasedCache(root, 1000);
		for (int i = 0; i < 10; i++) {
			cache.put("k" + i, entry(300, 0));
			// Reading k0 after every put keeps it the most recently used, so it survives while
			// older keys such as k7 are dropped; only a few 300-byte entries fit under 1000 bytes.
			cache.get("k0");
			assertTrue(used(root) <= 1000);
		}
		assertEquals(300, cache.get("k0").data.length);
		assertEquals(300, cache.get("k9").data.length);
		assertNull(cache.get("k7"));
		// A 2000-byte entry is larger than the whole 1000-byte limit, so it is not kept, and the
		// files on disk stay within the limit.
		cache.put("big", entry(2000, 0));
		assertNull(cache.get("big"));
		assertTrue(used(root) <= 1000);
	}
}
