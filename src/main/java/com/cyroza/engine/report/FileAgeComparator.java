/*
 * Orders files by last-modified time, oldest first, so LogStorage can delete its oldest logs from
 * the front of a sorted list.
 */
package com.cyroza.engine.report;

import java.io.File;
import java.util.Comparator;

final class FileAgeComparator implements Comparator {

    final LogStorage storage;

    FileAgeComparator(LogStorage storage) {
        this.storage = storage;
    }

    @Override
    public int compare(Object left, Object right) {
        long leftMs = ((File) left).lastModified();
        long rightMs = ((File) right).lastModified();
        // Returning only the sign avoids truncating a long difference to int.
        long diff = leftMs - rightMs;
        if (diff > 0L) {
            return 1;
        } else if (diff == 0L) {
            return 0;
        } else {
            return -1;
        }
    }
}
