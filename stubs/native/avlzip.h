/*
 * Stand-in support code shared by the native engine stand-ins (libavla.so, liburl.so): whole-file
 * reads and writes and zip archives (stored or deflated entries, through zlib).
 */
#ifndef AVLZIP_H
#define AVLZIP_H

/* Reads a whole file; the caller frees the result. NULL when it can't be read. */
unsigned char *read_file(const char *path, long *len);

/* Writes a file, creating its parent directories; 0 on success. */
int write_file(const char *path, const unsigned char *data, long len);

/* Extracts every entry whose name starts with none of the excluded prefixes into dst; returns the
 * number of files written, -1 for a damaged archive. */
int zip_extract(const unsigned char *zip, long len, const char *dst, const char **excluded, int nexcluded);

/* Returns one entry's bytes, NUL-terminated (the caller frees them), or NULL. */
char *zip_read_entry(const unsigned char *zip, long len, const char *name);

#endif
