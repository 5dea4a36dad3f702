/*
 * Stand-in for liburl.so, the URL engine module that liburldetector.so loads. Rules come from
 * <data dir>/conf/url.rules, one "level pattern" line each (level 1 risky, 2 malicious); a URL gets
 * the highest level of the patterns it contains, 0 when none. The rule version is in
 * <data dir>/conf/avllib.conf; url_update installs the url.rules of a downloaded zip.
 */
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "avlzip.h"

#define URL_ENGINE_VERSION "1.0.0 (Build 10)"

struct rule {
    int level;
    char pattern[256];
};

static char data_dir[2048];
static struct rule *rules;
static int rule_count;

void url_unload(void) {
    free(rules);
    rules = NULL;
    rule_count = 0;
}

/* Loads the rules of dir; returns their count, -1 when the rule file is missing. */
int url_load(const char *dir) {
    char path[4096];
    long len;
    if (dir != data_dir) snprintf(data_dir, sizeof data_dir, "%s", dir);
    snprintf(path, sizeof path, "%s/conf/url.rules", dir);
    char *text = (char *) read_file(path, &len);
    if (!text) return -1;
    url_unload();
    for (char *line = strtok(text, "\r\n"); line; line = strtok(NULL, "\r\n")) {
        struct rule r;
        if (sscanf(line, "%d %255s", &r.level, r.pattern) != 2) continue;
        rules = realloc(rules, (rule_count + 1) * sizeof r);
        rules[rule_count++] = r;
    }
    free(text);
    return rule_count;
}

int url_match(const char *url) {
    char lower[4096];
    int level = 0;
    size_t i;
    for (i = 0; url[i] && i < sizeof lower - 1; i++) lower[i] = (char) tolower((unsigned char) url[i]);
    lower[i] = 0;
    for (int r = 0; r < rule_count; r++) {
        if (rules[r].level > level && strstr(lower, rules[r].pattern)) level = rules[r].level;
    }
    return level;
}

const char *url_engine_version(void) {
    return URL_ENGINE_VERSION;
}

/* Copies the rule version into out; "" when none is installed. */
void url_siglib_version(char *out, size_t size) {
    char path[4096];
    long len;
    snprintf(path, sizeof path, "%s/conf/avllib.conf", data_dir);
    char *text = (char *) read_file(path, &len);
    while (text && len > 0 && isspace((unsigned char) text[len - 1])) text[--len] = 0;
    snprintf(out, size, "%s", text ? text : "");
    free(text);
}

/* Installs the rules of a zip package (type 1) under the version given; 0 on success. */
int url_update(const char *package, const char *version, int type) {
    char path[4096];
    long len;
    unsigned char *zip = type == 1 ? read_file(package, &len) : NULL;
    char *text = zip ? zip_read_entry(zip, len, "url.rules") : NULL;
    free(zip);
    if (!text) return -1;
    snprintf(path, sizeof path, "%s/conf/url.rules", data_dir);
    int ret = write_file(path, (unsigned char *) text, strlen(text));
    free(text);
    snprintf(path, sizeof path, "%s/conf/avllib.conf", data_dir);
    if (ret != 0 || write_file(path, (const unsigned char *) version, strlen(version)) != 0) return -1;
    return url_load(data_dir) >= 0 ? 0 : -1;
}
