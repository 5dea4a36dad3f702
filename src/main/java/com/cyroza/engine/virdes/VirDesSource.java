/*
 * Reads description JSON from three places: a per-family file and a per-category common file under
 * the module's "kw" subdirectory, and a web URL built from downloadUrl. Each reader parses the
 * same shape, a JSON object keyed by the codes in VirDesManager.LANGUAGES, into a map from code to
 * text, and skips any code the object lacks. The local readers return null when the name is empty,
 * the name does not parse or the file is missing.
 */
package com.cyroza.engine.virdes;

import android.text.TextUtils;

import com.cyroza.engine.net.client.ApacheHttpClient;
import com.cyroza.engine.net.client.HttpClient;
import com.cyroza.engine.net.request.HttpRequest;
import com.cyroza.engine.net.response.HttpResponses;
import com.cyroza.engine.support.SdkModule;
import com.cyroza.engine.util.Logger;
import com.cyroza.engine.util.ThreatNameClassifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class VirDesSource {
    private String basePath;
    final VirDesManager owner;

    public VirDesSource(VirDesManager virDesManager, SdkModule sdkModule) {
        owner = virDesManager;
        // basePath is still null at this point, so the ternary always takes getSubDir("kw").
        basePath = TextUtils.isEmpty(basePath) ? sdkModule.getSubDir("kw") : "";
    }

    private static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Returns null only for a missing file. Lines are joined with '\n', dropping the trailing
     * newline, and an I/O error returns whatever was read before it.
     */
    private static String readFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        StringBuffer buffer = new StringBuffer();
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;

        try {
            fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);

            String line;
            boolean isFirstLine = true;
            while ((line = bufferedReader.readLine()) != null) {
                if (isFirstLine) {
                    isFirstLine = false;
                } else {
                    buffer.append('\n');
                }
                buffer.append(line);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return buffer.toString();
    }

    public final Map readLocalVirDes(String virusName) {
        if (TextUtils.isEmpty(virusName) || TextUtils.isEmpty(basePath)) {
            return null;
        }

        String family = null;
        String type = null;

        // Example: "Ab/Cd.Ef[gh]" is lowercased to "ab/cd.ef[gh]", giving family "ab" and type
        // "cd.ef", so the file read is basePath/ab/cd.ef.json.
        Pattern p = Pattern.compile("^(.+?)/(.+?)\\[(.+?)\\]$");
        Matcher m = p.matcher(virusName.toLowerCase(Locale.US));
        if (m.find()) {
            family = m.group(1);
            type = m.group(2);
        }

        if (TextUtils.isEmpty(family) || TextUtils.isEmpty(type)) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        builder.append(basePath)
                .append(File.separator)
                .append(family)
                .append(File.separator)
                .append(type)
                .append(".json");
        String virDesContent = readFile(builder.toString());
        if (TextUtils.isEmpty(virDesContent)) {
            return null;
        }

        // A malformed file, or one without any language key, yields an empty map rather than null;
        // readLocalDes treats both the same way.
        Map languageDesMap = new HashMap();

        try {
            JSONObject jsonObject = new JSONObject(virDesContent);
            for (String language : VirDesManager.LANGUAGES) {
                try {
                    String desByLanguage = jsonObject.getString(language);
                    languageDesMap.put(language, desByLanguage);
                } catch (JSONException e) {
                    Logger.log("getLocalVirDes", e);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return languageDesMap;
    }

    public final Map readCommonVirDes(String virusName) {
        if (TextUtils.isEmpty(virusName) || TextUtils.isEmpty(basePath)) {
            return null;
        }

        String type = "";
        String original = virusName.toLowerCase(Locale.US);

        // The adware and payware prefixes count only when their common file exists. Otherwise the
        // name goes to ThreatNameClassifier, where 1 maps to malicious and 2 to risk.
        if (original.startsWith("adware".toLowerCase(Locale.US)) && fileExists(commonPath("adware"))) {
            type = "adware";
        } else if (original.startsWith("payware".toLowerCase(Locale.US)) && fileExists(commonPath("payware"))) {
            type = "payware";
        } else {
            switch (ThreatNameClassifier.threatCategory(original)) {
                case 1:
                    type = "malicious";
                    break;
                case 2:
                    type = "risk";
                    break;
            }
        }

        // With no type chosen the path ends in common/.json; if the file is missing, readFile
        // returns null and so does this method.
        String virDesContent = readFile(commonPath(type));
        if (!TextUtils.isEmpty(virDesContent)) {
            Map languageDesMap = new HashMap();

            try {
                JSONObject jsonObject = new JSONObject(virDesContent);
                for (String language : VirDesManager.LANGUAGES) {
                    try {
                        String desByLanguage = jsonObject.getString(language);
                        languageDesMap.put(language, desByLanguage);
                    } catch (JSONException e) {
                        Logger.log("getLocalCommonVirDes", e);
                    }
                }
            } catch (JSONException e) {
                Logger.log("getLocalCommonVirDes", e);
            }

            return languageDesMap;
        }
        return null;
    }

    /**
     * Returns an empty map rather than null after a network or JSON failure or a null body, and
     * LookupTask then skips caching.
     */
    public final Map fetchWebVirDes(String virusName) {
        Map languageDesMap = new HashMap();
        try {
            // Example: "ab/cd[ef]" is encoded as "ab%2Fcd%5Bef%5D", so the request goes to
            // downloadUrl followed by "ab%2Fcd%5Bef%5D.json".
            String encodeKey = URLEncoder.encode(virusName.toLowerCase(Locale.US), "utf-8");
            String url = new StringBuffer(owner.downloadUrl).append(encodeKey).append(".json").toString();
            HttpClient httpClient = new ApacheHttpClient();
            HttpRequest httpRequest = new HttpRequest(url);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Accept", "text/xml,text/javascript,text/html");
            headers.put("User-Agent", "");
            httpRequest.setHeaders(headers);
            String virDesContent = HttpResponses.readBody(httpClient.execute(httpRequest));

            JSONObject jsonObject;
            if (virDesContent != null) {
                jsonObject = new JSONObject(virDesContent);

                // A body that parses but lacks some language keys still yields the keys it has.
                for (String language : VirDesManager.LANGUAGES) {
                    try {
                        String desByLanguage = jsonObject.getString(language);
                        languageDesMap.put(language, desByLanguage);
                    } catch (JSONException e) {
                        Logger.log("getWebVirDes", e);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return languageDesMap;
    }

    /**
     * Builds basePath/common/type.json, used both for the existence checks and for the final read.
     */
    private String commonPath(String type) {
        StringBuilder builder = new StringBuilder();
        builder.append(basePath)
                .append(File.separator)
                .append("common")
                .append(File.separator)
                .append(type)
                .append(".json");
        return builder.toString();
    }

}
