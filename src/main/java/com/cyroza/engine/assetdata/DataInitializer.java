/*
 * Unpacks an SDK data archive from the app's assets into an output directory and, when asked,
 * moves the native libraries for this CPU into the SDK's libs directory. initData skips all work
 * when the version stored in preferences under AVLA_DATA_VERSION matches the module version and
 * every check file exists. Otherwise it builds a path list from the config, the extra paths and
 * the version comparisons of checkLibVersion, and hands it to AssetExtractor.unzipAssets. It
 * records the module version only after extraction and library selection both succeed. The
 * remaining public methods extract a whole asset zip or empty a directory.
 */
package com.cyroza.engine.assetdata;

import android.content.Context;
import android.text.TextUtils;

import com.cyroza.engine.support.PrefsStore;
import com.cyroza.engine.support.SdkModule;
import com.cyroza.engine.util.AssetExtractor;
import com.cyroza.engine.util.CharsetUtil;
import com.cyroza.engine.util.FileUtil;
import com.cyroza.engine.util.Logger;
import com.cyroza.engine.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class DataInitializer
{

	public static boolean initData(SdkModule sdkModule, AssetExtractor assetExtractor, DataConfig dataConfig)
    {
        // Both the asset name and the output directory must be non-empty; otherwise the call logs
        // and returns false before touching preferences or disk.
        String file = dataConfig.getAssetsFile();
        if (TextUtils.isEmpty(file))
        {
            Logger.log("dataHelper can't find assets file");
            return false;
        }
        String dirPath = dataConfig.getOutputDir();
        if (TextUtils.isEmpty(dirPath))
        {
            Logger.log("dataHelper initAssets no output dir");
            return false;
        }
        // A null or empty checkFiles list counts as all present. Each entry is joined under the
        // output directory, so "sdk_conf/sdk.conf" under "/data/x" becomes
        // "/data/x/sdk_conf/sdk.conf", and the loop stops at the first missing file.
        boolean allPresent = true;
        List checkFiles = dataConfig.getCheckFiles();
        File checkFile;

        if (checkFiles != null && !checkFiles.isEmpty())
        {
            Iterator iterator = checkFiles.iterator();
            while (iterator.hasNext())
            {
                String checkPath = (String)iterator.next();
                checkPath = new PathBuilder(dirPath).appendFile(checkPath).toString();
                checkFile = new File(checkPath);
                allPresent = allPresent & checkFile.exists();
                if (!allPresent)
                    break;
            }
        }

        PrefsStore prefStore = sdkModule.getPreferences();
        String appVersion = sdkModule.getModuleInfo().getVersion();
        // This value is written only at the end of a fully successful run, so a failed or partial
        // run makes the next call extract again.
        String sDataVersion = prefStore.getString("AVLA_DATA_VERSION", "");

        //更新每次判断一下版本号
        if ((appVersion.equals(sDataVersion)) && (allPresent))
        {
            return true;
        }
        ExtraPaths extraPaths = null;
        // A copy, so the config's own list is the same on every call.
        List includeList = dataConfig.getIncludeList() == null ? null : new ArrayList(dataConfig.getIncludeList());
        extraPaths = dataConfig.getExtraPaths();
        if (extraPaths != null)
        {
            // Extra paths are appended after the config's own entries; a null or empty result adds
            // nothing.
            List objList = extraPaths.getPaths();

            if (objList != null)
            {
                if ((objList != null) && (!objList.isEmpty()))
                {
                    if (includeList != null)
                    {
                        includeList.addAll(objList);
                    }
                    else
                        includeList = new ArrayList(objList);
                }
            }

        }
        // These are the versions packed inside the archive, read from its sdk_conf/version.conf
        // entry; the map is empty when that entry can't be read.
        Map keyValues = loadVersionMap(sdkModule.getContext(), dataConfig.getAssetsFile(), assetExtractor);

        List libVersionErr = null;
        // A non-empty version map from the config is compared with the archive's versions.
        // Otherwise the installed versions are read from files under the SDK base directory and
        // from its config reader.
        Map newVersions = dataConfig.getVersionInfo();
        if ((newVersions != null) && (!newVersions.isEmpty()))
        {
            libVersionErr = checkLibVersion(sdkModule, keyValues, newVersions);

        }
        else
        {
            libVersionErr = checkLibVersion(sdkModule, keyValues);
        }
        // checkLibVersion always returns a new list, never null; its prefixes join the path list,
        // or become the path list when there was none.
        if (!libVersionErr.isEmpty())
        {
            if (includeList != null)
            {
                includeList.addAll(libVersionErr);
            }
            else
                includeList = libVersionErr;
        }
        String outputDir = dataConfig.getOutputDir();
        String assetsFile = dataConfig.getAssetsFile();
        Context  srcDir= sdkModule.getContext();

        int unzipState;
        File outputFile = new File(outputDir);
        if (!outputFile.exists())
        {
            // mkdirs also creates any missing parents; its result is ignored.
            outputFile.mkdirs();

        }
        // The path list goes in as the fourth argument; it is null only when the config, the extra
        // paths and the version checks contributed nothing.
        unzipState = assetExtractor.unzipAssets(srcDir.getAssets(), assetsFile, outputDir, includeList);

        // Any non-negative result counts as success: 0 or 5 becomes 1, and -1 becomes 0.
        unzipState = unzipState >= 0 ? 1 : 0;
        int ret = 0;
        // A null list leaves nothing out. If it contains "sdk_libs/", ret stays 0 and the call
        // returns false.
        if (includeList == null || !includeList.contains("sdk_libs/"))
        {
            if (unzipState != 0)
            {
                boolean isNativeLibs = dataConfig.isNativeLibs();
                if (isNativeLibs)
                {
                    // The library root is libsDir/libs/, so "/data/sdk" gives "/data/sdk/libs/".
                    // LibrarySelector takes the subdirectory named after the extractor's CPU
                    // platform and moves its .so files into libsDir itself.
                    String abiName = assetExtractor.getCpuPlatform();
                    String libsDir = sdkModule.getLibsDir();
                    PathBuilder pathBuilder = new PathBuilder(libsDir);
                    String abiRootDir = pathBuilder.appendDir("libs").toString();
                    if ((isNativeLibs) && (!LibrarySelector.selectLibraryFrom(abiName, abiRootDir, libsDir)))
                    {
                        ret = 0;
                        String failFormat = "init data {%s} find native library failed!";
                        Object[] formatArgs = new Object[1];
                        formatArgs[0] = assetsFile;
                        Logger.log(failFormat, formatArgs);

                    }
                    else
                    {
                        ret = 1;
                    }
                }
                else
                {
                    ret = 1;
                }
            }
            else
            {
                Logger.log("unzip sdk data {%s} failed!", assetsFile);
                ret = 0;
            }
        }
        boolean ret_bool = false;
        // Preferences are updated only when extraction succeeded and, if needed, library selection
        // did too; this stored version is what lets the next call skip the work.
        if (unzipState != 0)
        {
            if (ret != 0)
            {
                prefStore.putString("AVLA_DATA_VERSION", appVersion);
                ret_bool = true;
            }

        }

        return ret_bool;

    }

	/**
	 * Reads the whole text of baseName/relative through FileUtil.readText and returns it as a
	 * version string; if either argument is empty, the result is "".
	 */
	private static String resolveFilePath(String baseName, String relative)
    {
        String resolved = "";
        if ((!TextUtils.isEmpty(baseName)) && (!TextUtils.isEmpty(relative)))
        {
            File fullPath = new File(baseName, relative);
            resolved = fullPath.getAbsolutePath();
            resolved = FileUtil.readText(resolved);
        }
        return resolved;
    }

	/**
	 * Extracts every entry of the asset zip zipName under zipDir and rebuilds its directory
	 * layout. Returns true only when the whole archive was read without an exception; a failure
	 * midway leaves the entries already written in place.
	 */
	public static boolean unzipAssets(Context context, String zipName, String zipDir)
	{
		ZipInputStream zis = null;
		InputStream is = null;
		FileOutputStream fos = null;
		boolean ret = false;

		try
		{
			File dir = new File(zipDir);
			if (!dir.exists())
			{
				dir.mkdirs();
			}
			is = context.getAssets().open(zipName);
			zis = new ZipInputStream(is);

			ZipEntry entry = zis.getNextEntry();

			int len = 0;
			// One 1 MiB buffer is reused for every entry; each inner read loop stops at the end of
			// the current entry, not at the end of the archive.
			byte[] buffer = new byte[1024 * 1024];
			while (entry != null)
			{
				if (entry.isDirectory())
				{
					File tempDir = new File(zipDir, entry.getName());
					tempDir.mkdirs();
				}
				else
				{
					File outFile = new File(zipDir, entry.getName());
					outFile.getParentFile().mkdirs();
					if (outFile.exists())
					{
						outFile.delete();
					}
					else
					{
						outFile.createNewFile();
					}
					try
					{
						fos = new FileOutputStream(outFile);

						while ((len = zis.read(buffer)) > 0)
						{
							fos.write(buffer, 0, len);
						}
					}
					finally
					{
						// Each entry's output is closed before the next entry opens, so only one
						// output file handle is held at a time.
						CharsetUtil.closeQuietly(fos);
					}
				}
				entry = zis.getNextEntry();
			}
			ret = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			CharsetUtil.closeQuietly(zis);
			CharsetUtil.closeQuietly(is);
		}
		return ret;
	}

	/**
	 * Parses the archive's version file as a flat JSON object into a key-to-string map, so
	 * {"sdk.conf":"2.1"} becomes one entry. Returns an empty immutable map when the context, the
	 * name or the content is missing, or when the JSON can't be parsed. A value that fails partway
	 * leaves the keys read so far in the map.
	 */
	private static Map loadVersionMap(Context context, String assetFile, AssetExtractor _extractor)
	{
		Map retMap = Collections.emptyMap();
		if(context == null || TextUtils.isEmpty(assetFile))
		{
			return retMap;
		}
		else
		{
			String verFile = "sdk_conf/version.conf";
			String content = _extractor.readAsset(context.getAssets(), assetFile, verFile);
			if(content == null)
			{
				return retMap;
			}
			else
			{
				Map tmpMap = Collections.emptyMap();
				try
				{
					JSONObject jsonObject = new JSONObject(content);
					Iterator<String> iterator = jsonObject.keys();
					tmpMap = new HashMap();
					while(iterator.hasNext())
					{
						String key = iterator.next();
						String value = jsonObject.getString(key);
						tmpMap.put(key, value);
					}
				}catch (JSONException e)
				{
					e.printStackTrace();
				}
				retMap = tmpMap;
				return retMap;
			}

		}
	}

	/**
	 * For each library listed in the archive, reads the installed version from its avllib.conf
	 * under the base directory, or conf.version from the config reader for sdk.conf. The library's
	 * path prefix is added when compareVersions(archive, installed) returns zero or less. A
	 * missing archive entry or an empty installed version adds nothing.
	 */
	private static List checkLibVersion(SdkModule sdk, Map _map)
	{
		List list = new ArrayList<String>();
		String graph = sdk.getBaseDir();
		String sigVer = (String)_map.get("av.siglib");
		if(!TextUtils.isEmpty(sigVer))
		{
			String curVer = resolveFilePath(graph, "av/avl/conf/avllib.conf");
			Object[] objArr = new Object[2];
			objArr[0] = curVer;
			objArr[1] = sigVer;
			if(!TextUtils.isEmpty(curVer) && StringUtils.compareVersions(sigVer, curVer) <= 0)
			{
				list.add("av/avl/");
			}
		}
		sigVer = (String)_map.get("url.siglib");
		if(!TextUtils.isEmpty(sigVer))
		{
			String curVer = resolveFilePath(graph, "url/url/conf/avllib.conf");
			Object[] objArr = new Object[2];
			objArr[0] = curVer;
			objArr[1] = sigVer;
			if(!TextUtils.isEmpty(curVer) && StringUtils.compareVersions(sigVer, curVer) <= 0)
			{
				list.add("url/url/");
			}
		}
		sigVer = (String)_map.get("opt.siglib");
		if(!TextUtils.isEmpty(sigVer))
		{
			String curVer = resolveFilePath(graph, "av/pkg/conf/avllib.conf");
			Object[] objArr = new Object[2];
			objArr[0] = curVer;
			objArr[1] = sigVer;
			if(!TextUtils.isEmpty(curVer) && StringUtils.compareVersions(sigVer, curVer) <= 0)
			{
				list.add("av/pkg/");
			}
		}
		sigVer = (String)_map.get("sdk.conf");
		if(!TextUtils.isEmpty(sigVer))
		{
			String curVer = sdk.getConfigReader().get("conf.version");
			Object[] objArr = new Object[2];
			objArr[0] = curVer;
			objArr[1] = sigVer;
			if(!TextUtils.isEmpty(curVer) && StringUtils.compareVersions(sigVer, curVer) <= 0)
			{
				list.add("sdk_conf/sdk.conf");
			}
		}
		return list;
	}

	/**
	 * Makes the same comparison, but the installed versions come from the caller's map under the
	 * short keys "av", "url", "opt", "fin" and "conf" instead of from files. This overload also
	 * checks "financial.rule" against "fin" and adds "financialenv/".
	 */
	private static List checkLibVersion(SdkModule sdk, Map rules, Map otherRules)
	{
		List libsPath = new ArrayList<String>();
		String rule = (String)rules.get("av.siglib");
		if(!TextUtils.isEmpty(rule))
		{
			String  newRule = (String)otherRules.get("av");
			Object[] objArr = new Object[2];
			objArr[0] = newRule;
			objArr[1] = rule;
			if(!TextUtils.isEmpty(newRule) && StringUtils.compareVersions(rule, newRule) <= 0)
			{
				libsPath.add("av/avl/");
			}

		}

		rule = (String)rules.get("url.siglib");
		if(!TextUtils.isEmpty(rule))
		{
			String newRule = (String)otherRules.get("url");
			Object[] objArr = new Object[2];
			objArr[0] = newRule;
			objArr[1] = rule;
			if(!TextUtils.isEmpty(newRule) && StringUtils.compareVersions(rule, newRule) <= 0)
			{
				libsPath.add("url/url/");
			}
		}
		rule = (String)rules.get("opt.siglib");
		if(!TextUtils.isEmpty(rule))
		{
			String  newRule = (String)otherRules.get("opt");
			Object[] objArr = new Object[2];
			objArr[0] = newRule;
			objArr[1] = rule;
			if(!TextUtils.isEmpty(newRule) && StringUtils.compareVersions(rule, newRule) <= 0)
			{
				libsPath.add("av/pkg/");
			}
		}
		rule = (String)rules.get("financial.rule");
		if(!TextUtils.isEmpty(rule))
		{
			String  newRule = (String)otherRules.get("fin");
			Object[] objArr = new Object[2];
			objArr[0] = newRule;
			objArr[1] = rule;
			if(!TextUtils.isEmpty(newRule) && StringUtils.compareVersions(rule, newRule) <= 0)
			{
				libsPath.add("financialenv/");
			}
		}
		rule = (String)rules.get("sdk.conf");
		if(!TextUtils.isEmpty(rule))
		{
			String  newRule = (String)otherRules.get("conf");
			Object[] objArr = new Object[2];
			objArr[0] = newRule;
			objArr[1] = rule;
			if(!TextUtils.isEmpty(newRule) && StringUtils.compareVersions(rule, newRule) <= 0)
			{
				libsPath.add("sdk_conf/sdk.conf");
			}
		}

		return libsPath;
	}

	/**
	 * Deletes everything inside path but keeps path itself and any top-level entry named
	 * "sdk_log". Deeper entries with that name are deleted, because the filter applies only to
	 * this first listing. An empty, missing or unlistable path does nothing.
	 */
	public static void clearDirectory(String path)
	{
		if(TextUtils.isEmpty(path))
		{
			return;
		}
		File dir = new File(path);
		if(!dir.exists())
		{
			return;
		}
		File files[] = dir.listFiles(new ExcludeLogFilter());
		if(files == null || files.length == 0)
		{
			return;
		}
		for(File file : files)
		{
			if(file.exists())
			{
				if(file.isFile())
				{
					file.delete();
				}
				else
				{
					deleteRecursively(file);
				}
			}
		}
	}

	/**
	 * Deletes depth-first, children before the directory itself, because File.delete removes only
	 * empty directories. A directory that can't be listed is left untouched.
	 */
	private static void deleteRecursively(File file)
	{
		File files[] = file.listFiles();
		if(files == null)
		{
			return;
		}
		for(File child : files)
		{
			if(child.isFile())
			{
				child.delete();
				continue;
			}
			if(child.isDirectory())
			{
				deleteRecursively(child);
			}
		}
		file.delete();
	}


}
