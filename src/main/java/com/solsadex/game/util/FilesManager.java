/*
 * Declares the storage operations the game needs from its platform: streams for stored and bundled
 * files, directory listing, string settings with defaults, and a lock object.
 */
package com.solsadex.game.util;

import java.io.InputStream;
import java.io.OutputStream;

public interface FilesManager {
    public void init(String gameStorageDir);
    public InputStream openInputStream(String file);
    public InputStream openAssetsInputStream(String file);
    public OutputStream openOutputStream(String file);
    public String[] dirList(String dir);
    public String readSetting(String setting, String defaultValue);
    public void saveSetting(String setting, String value);
    public Object getLock();
}
