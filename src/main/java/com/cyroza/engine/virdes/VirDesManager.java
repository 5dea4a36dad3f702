/*
 * Resolves a localized threat description for a virus name. It tries a per-family local file
 * first, then the SQLite cache, then a generic category file. When the first two give nothing, a
 * LookupTask is queued on the shared single-thread executor to fetch the text from downloadUrl and
 * cache it, so a later call can find it in the database. The language is chosen at construction
 * from the module options or the device locale.
 */
package com.cyroza.engine.virdes;

import android.text.TextUtils;

import com.cyroza.engine.support.RuntimeState;
import com.cyroza.engine.support.SdkModule;
import com.cyroza.engine.util.HexXorDecoder;
import com.cyroza.engine.util.Logger;

import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public final class VirDesManager {
    final SdkModule sdkModule;
    private final ExecutorService executor;
    /**
     * Base URL read by VirDesSource.fetchWebVirDes, which appends the encoded name and ".json".
     */
    String downloadUrl;

    private String language;
    /**
     * Language keys read from every description JSON, in the order used for locale matching.
     */
    static String[] LANGUAGES = {"en", "zh", "in"};


    public VirDesManager(SdkModule sdkModule) {
        executor = ExecutorHolder.executor;

        if (sdkModule == null) {
            throw new IllegalArgumentException("sdkModule is null");
        }

        this.sdkModule = sdkModule;
        initConfig();
    }

    private void initConfig() {
        downloadUrl = sdkModule.getConfigReader().get("av.downloadUrl.virusDes");

        if (TextUtils.isEmpty(downloadUrl)) {
            downloadUrl = HexXorDecoder.decodeHexXor("687474703a2f2f7570646174652e61766c79756e2e7365632e6d6975aced0bfdfdb141932dd7");
        }

        // The constructor rejects a null sdkModule before calling here, so from there the language
        // always comes from the module options.
        String sessionLang = sdkModule == null ? RuntimeState.getLanguage() : sdkModule.getModuleInfo().getOptions().getLanguage();
        if (TextUtils.isEmpty(sessionLang)) {
            String contextLang = sdkModule.getContext().getResources().getConfiguration().locale.getLanguage();

            language = null;
            // Picks the first key the device language ends with, so "zh" yields "zh"; with no
            // match it falls back to "en".
            for (String lang : LANGUAGES) {
                if (contextLang.endsWith(lang)) {
                    language = lang;
                    break;
                }
            }

            if (language == null) {
                language = "en";
            }
        } else {
            language = sessionLang;
        }


    }

    private String readLocalDes(VirDesSource virDesSource, String virusKey) {
        Map localVirDesMap;
        String virDes = null;
        String lang;

        if (language == null) {
            initConfig();
        }

        lang = TextUtils.isEmpty(language) ? "en" : language;

        localVirDesMap = virDesSource.readLocalVirDes(virusKey);

        // A missing or empty local map, including the empty map from an unparsable file, falls
        // through to the database cache.
        if (localVirDesMap == null || localVirDesMap.isEmpty()) {
            VirDesDb desDb = VirDesDb.getInstance(sdkModule.getContext());
            String dbDes = desDb.queryDescription(virusKey);

            if (!TextUtils.isEmpty(dbDes)) {
                try {
                    JSONObject jsonObject = new JSONObject(dbDes);
                    // getString throws when the cached JSON lacks this language, which leaves
                    // virDes null.
                    virDes = jsonObject.getString(lang);
                } catch (JSONException e) {
                    Logger.log("getLocalAndDbVirDes", e);
                }

                desDb.close();
            }
        } else {
            virDes = (String) localVirDesMap.get(lang);
        }

        return virDes;
    }

    public final String getVirDes(String virusKey) {
        if (sdkModule == null) {
            return null;
        }

        String virDes;
        VirDesSource desSource = new VirDesSource(this, sdkModule);
        virDes = readLocalDes(desSource, virusKey);

        Map commonDesMap;
        // An empty result or the placeholder "none" brings in the generic category text and, if
        // networking is enabled, queues a background fetch. This call still returns the generic
        // text, not the fetched one.
        if (TextUtils.isEmpty(virDes) || "none".equals(virDes)) {
            commonDesMap = desSource.readCommonVirDes(virusKey);
            if (commonDesMap != null) {
                virDes = (String) commonDesMap.get(language);
            }

            if (sdkModule.getModuleInfo().getOptions().isNetworkEnabled()) {
                executor.submit(new LookupTask(this, virusKey));
            }
        }

        return virDes;
    }
}
