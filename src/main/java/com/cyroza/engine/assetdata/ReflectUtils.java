package com.cyroza.engine.assetdata;

/**
 * Reads static fields that may be missing on older platforms.
 */
final class ReflectUtils {

    /**
     * Returns null when the class or field does not exist or can't be read.
     */
    static Object getStaticField(String className, String field) {
        try {
            // Any failure ends as null, including get(null) on a non-static field.
            return Class.forName(className).getField(field).get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
