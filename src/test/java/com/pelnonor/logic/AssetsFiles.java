/*
 * In-memory FilesManager for tests: put registers asset text by name and returns this for
 * chaining. openAssetsInputStream records every requested name, missing or repeated, and returns
 * the UTF-8 bytes of the text or null for a missing asset. The other methods store nothing and
 * return null, an empty list or the given default.
 */
package com.pelnonor.logic;

import com.solsadex.game.util.FilesManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Test assets held as strings; records which assets were opened. A missing asset opens as null.
 */
class AssetsFiles implements FilesManager {
	final HashMap<String, String> assets = new HashMap<>();
	/**
	 * Keeps names in call order, duplicates and missing assets included.
	 */
	final List<String> opened = new ArrayList<>();

	AssetsFiles put(String name, String text) {
		assets.put(name, text);
		return this;
	}

	public InputStream openAssetsInputStream(String file) {
		opened.add(file);
		String text = assets.get(file);
		return text == null ? null : new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	public void init(String gameStorageDir) {}
	public InputStream openInputStream(String file) { return null; }
	public OutputStream openOutputStream(String file) { return null; }
	public String[] dirList(String dir) { return new String[0]; }
	public String readSetting(String setting, String defaultValue) { return defaultValue; }
	public void saveSetting(String setting, String value) {}
	/**
	 * The lock is this object itself.
	 */
	public Object getLock() { return this; }
}
