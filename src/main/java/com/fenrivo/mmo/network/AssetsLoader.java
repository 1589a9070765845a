/*
 * Reads the "assets_path" property from assets.properties, opened relative to the working
 * directory, and returns it. It returns null when the file can't be opened or read, or when the
 * key is absent.
 */
package com.fenrivo.mmo.network;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AssetsLoader {
    public static String init(){
            Properties properties = new Properties();
            InputStream is = null;
            try {
                is = new FileInputStream("assets.properties"); //may throw an IOException
                properties.load(is);							//may throw an IOException
                return properties.getProperty("assets_path");
            }catch(IOException ioe){
                ioe.printStackTrace();
            }finally{
                // This finally block closes the stream on both the return path and the exception
                // path; an error while closing is only printed.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
    }
}
