package com.cyroza.engine.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads a properties file into a map.
 */
public final class PropertyFileReader {

    /**
     * Returns null when the file can't be read.
     */
    public static Map<String, String> read(String path) {
        Properties properties = new Properties();
        InputStreamReader reader = null;
        try {
            // Read through a UTF-8 Reader because Properties.load on a raw stream decodes
            // ISO-8859-1.
            reader = new InputStreamReader(new FileInputStream(path), "utf-8");
            properties.load(reader);
        } catch (IOException e) {
            return null;
        } finally {
            // The reader stays null when the file can't be opened.
            CharsetUtil.closeQuietly(reader);
        }
        Map<String, String> map = new HashMap<String, String>();
        for (String name : properties.stringPropertyNames()) {
            // Values are trimmed, so trailing spaces are dropped; keys are kept as loaded.
            map.put(name, properties.getProperty(name).trim());
        }
        return map;
    }
}
