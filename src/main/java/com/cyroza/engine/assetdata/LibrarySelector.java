/*
 * Picks the native libraries for one ABI out of a directory of per-ABI subdirectories, moves their
 * .so files into a target directory and then deletes the whole source directory. selectLibrary
 * takes the ABI from CpuArch.detectAbi, while selectLibraryFrom takes an ABI directory name from
 * the caller, as initData does. Both resolve the directory through findAbiDir, which falls back to
 * a compatible ABI when the wanted one is missing or empty, and both move the files with
 * moveSoFiles.
 */
package com.cyroza.engine.assetdata;

import android.text.TextUtils;

import com.cyroza.engine.util.Logger;

import java.io.File;

public final class LibrarySelector
{
	public static boolean selectLibrary(String libname, String targetPath)
	{
		boolean ret = true;
		if(TextUtils.isEmpty(libname) || TextUtils.isEmpty(targetPath))
		{
			return false;
		}
		File file = new File(libname);
		if(!file.exists())
		{
			Object[] objArr = new Object[1];
			objArr[0] = libname;
			Logger.log("selectSatrtLibrary path: %s can't be found ", objArr);
			return false;
		}
		String libFullName = null;
		String whole = null;
		if(!TextUtils.isEmpty(null))
		{
			libFullName = System.mapLibraryName(null);
			PathBuilder builder = new PathBuilder(targetPath);
			whole = builder.appendFile(libFullName).toString();
		}
		File tmpfile = null;
		// Indexes without a case here, namely mips, mips64 and -1 for unknown, use the default
		// armeabi directory.
		int idx = CpuArch.detectAbi();

		switch(idx)
		{
		default:
			tmpfile = findAbiDir(libname, "armeabi", libFullName);
			break;
		case 0:
			tmpfile = findAbiDir(libname, "armeabi", libFullName);
			break;
		case 6:
			// A null here also covers an armeabi-v7a path that exists but is not a directory,
			// which findAbiDir does not redirect; in that case armeabi is tried next.
			tmpfile = findAbiDir(libname, "armeabi-v7a", libFullName);
			if(tmpfile == null)
			{
				tmpfile = findAbiDir(libname, "armeabi", libFullName);
			}
			break;
		case 1:
			tmpfile = findAbiDir(libname, "arm64-v8a", libFullName);
			break;
		case 2:
			tmpfile = findAbiDir(libname, "x86", libFullName);
			break;
		case 3:
			tmpfile = findAbiDir(libname, "x86_64", libFullName);
			break;
		}
		if(tmpfile != null)
		{
			if(!tmpfile.isFile() || TextUtils.isEmpty(whole))
			{
				ret = moveSoFiles(tmpfile.getAbsolutePath(), targetPath);
			}
			else
			{
				File _target = new File(whole);
				if(_target.exists())
				{
					_target.delete();
				}
				ret = tmpfile.renameTo(_target);
			}
			// The source root is deleted whether or not the move succeeded, so a later attempt
			// needs a fresh extraction.
			deleteRecursively(file);

		}
		else
		{
			ret = false;
		}
		return ret;
	}

	private static void deleteRecursively(File file)
	{
		if(file.isFile())
		{
			file.delete();
			return;
		}
		if(file.isDirectory())
		{
			File children[] = file.listFiles();
			if(children == null || children.length == 0)
			{
				file.delete();
				return;
			}
			for(File child : children)
			{
				deleteRecursively(child);
			}
			file.delete();
		}
	}

	/**
	 * src is the ABI directory name and libname is the root that holds the per-ABI directories;
	 * initData passes its CPU platform, libsDir/libs/ and libsDir. Returns false on empty
	 * arguments, a missing root or no usable ABI directory.
	 */
	public static boolean selectLibraryFrom(String src, String libname, String targetPath)
	{
		boolean ret = true;
		if(TextUtils.isEmpty(libname) || TextUtils.isEmpty(targetPath))
		{
			return false;
		}
		File file = new File(libname);
		if(!file.exists())
		{
			Object[] objArr = new Object[1];
			objArr[0] = libname;
			Logger.log("selectLibrary: %s can't be found", objArr);
			return false;
		}
		File aFile = null;
		String whole = null;
		String libFullName = null;
		if(!TextUtils.isEmpty(null))
		{
			libFullName = System.mapLibraryName(null);
			PathBuilder builder = new PathBuilder(targetPath);
			whole = builder.appendFile(libFullName).toString();
		}

		aFile = findAbiDir(libname, src, libFullName);

		if(aFile != null)
		{
			if(!aFile.isFile() || TextUtils.isEmpty(whole))
			{
				ret = moveSoFiles(aFile.getAbsolutePath(), targetPath);
			}
			else
			{
				File _target = new File(whole);
				if(_target.exists())
				{
					_target.delete();
				}
				ret = aFile.renameTo(_target);
			}
			deleteRecursively(file);

		}
		else
		{
			ret = false;
		}
		return ret;
	}

	// Finds the ABI directory, falling back to a compatible ABI when it is missing or empty
	private static File findAbiDir(String basedir, String dirname, String filename)
	{
		File file = null;
		Object[] objArr = new Object[1];
		objArr[0] = dirname;
		String target = null;
		// With no file name, the result is the ABI directory itself, so "/d/libs/" and "x86" give
		// "/d/libs/x86/".
		if(TextUtils.isEmpty(filename))
		{
			PathBuilder builder = new PathBuilder(basedir);
			target = builder.appendDir(dirname).toString();
		}
		else
		{
			PathBuilder builder = new PathBuilder(basedir);
			target = builder.appendDir(dirname).appendFile(filename).toString();
		}
		objArr = new Object[1];
		objArr[0] = target;
		file = new File(target);
		String subDirs[] = file.list();
		// list() returns null for a missing path as well as for one that is no directory: only the
		// latter returns null here, and the fallback below runs for a missing or empty directory.
		if(subDirs == null && file.exists())
		{
			return null;
		}
		File _target = null;
		boolean exists = file.exists();
		// The fallback chain is armeabi-v7a to armeabi, x86 to armeabi-v7a and then armeabi, and
		// x86_64 to arm64-v8a. Any other name has no fallback and yields null, so the recursion
		// always ends; for example, a missing "x86_64" with an empty "arm64-v8a" returns null.
		if(!exists || file.isDirectory() && file.list().length <= 0)
		{
			String sublib = null;
			if(dirname.equals("armeabi-v7a"))
			{
				sublib = "armeabi";
			}
			else
			{
				if (dirname.equals("x86"))
				{
					sublib = "armeabi-v7a";
				}
				else if (dirname.equals("x86_64"))
				{
					sublib = "arm64-v8a";
				}
			}
			objArr = new Object[2];
			objArr[0] = dirname;
			objArr[1] = sublib;
			if(TextUtils.isEmpty(sublib))
			{
				return null;
			}
			_target = findAbiDir(basedir, sublib, filename);
		}
		else
		{
			_target = file;
		}
		return _target;
	}

	/**
	 * Moves each .so file directly inside src into target with renameTo, replacing any file of the
	 * same name. Returns false when src is not an existing directory or when any rename fails; a
	 * directory with no .so files returns true. renameTo does not copy, so both paths need to be
	 * on one filesystem.
	 */
	private static boolean moveSoFiles(String src, String target)
	{
		boolean ret = false;
		File srcFile = new File(src);
		if(srcFile.exists() && srcFile.isDirectory())
		{
			File files[] = srcFile.listFiles(new SuffixFilter(".so"));
			if(files == null)
			{
				return false;
			}
			int failed = 0;
			for(File file : files)
			{
				File _target = new File(target, file.getName());
				if(_target.exists())
				{
					// The existing file is removed first, so the rename does not depend on
					// renameTo replacing it.
					_target.delete();
				}
				if(!file.renameTo(_target))
				{
					failed++;
				}
			}
			if(failed == 0)
			{
				ret = true;
			}
			else
			{
				ret = false;
			}
		}
		return ret;
	}
}
