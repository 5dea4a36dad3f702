/*
 * Filename filter that accepts names ending with the given suffix, case-sensitively;
 * LibrarySelector uses ".so" to pick the shared libraries it moves.
 */
package com.cyroza.engine.assetdata;

import java.io.File;
import java.io.FilenameFilter;

final class SuffixFilter
    implements FilenameFilter
{

    private final String suffix;

    public SuffixFilter(String s)
    {
        suffix = s;
    }

    @Override
    public final boolean accept(File file, String s)
    {
        return s.endsWith(suffix);
    }
}
