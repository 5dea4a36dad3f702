/*
 * Works out which CPU ABI the running process uses and returns it as a small integer index that
 * LibrarySelector switches on. Below API 21 it maps the device's primary ABI directly. From API 21
 * it first learns whether the process is 32- or 64-bit, trying Process.is64Bit, then the app's
 * native library directory, then the ELF class of /proc/self/exe. It then maps the first entry of
 * the matching supported-ABI list, and names it doesn't know map to -1.
 */
package com.cyroza.engine.assetdata;

import android.os.Build;
import android.os.Build.VERSION;
import android.text.TextUtils;

import com.cyroza.engine.support.AvlContext;

import java.lang.reflect.Method;

public final class CpuArch
{

	// Maps an ABI name to the engine's ABI index, -1 when unsupported
	private static int mapAbiName(String abiNames)
	{
		Object[] objArr = new Object[1];
		objArr[0] = abiNames;
		// The prefix checks come first and in this order because every "armeabi-v7a" name also
		// starts with "armeabi" and would otherwise map to 0; the remaining names need exact
		// matches.
		if(abiNames == null)
		{
			return -1;
		}
		else if(abiNames.startsWith("armeabi-v7a"))
		{
			return 6;
		}
		else if(abiNames.startsWith("armeabi"))
		{
			return 0;
		}
		else if("arm64-v8a".equals(abiNames))
		{
			return 1;
		}
		else if("x86".equals(abiNames))
		{
			return 2;
		}
		else if("x86_64".equals(abiNames))
		{
			return 3;
		}
		else if("mips".equals(abiNames))
		{
			return 4;
		}

		else if("mips64".equals(abiNames))
		{
			return 5;
		}
		else if("unknown".equals(abiNames))
		{
			return -1;
		}
		else
		{
			return -1;
		}
	}

	public static int detectAbi()
	{
		int abi = 0;
		if (VERSION.SDK_INT < 21)
		{
			String[] objArr = null;
			if (VERSION.SDK_INT < 21)
			{
				objArr = new String[]{Build.CPU_ABI, Build.CPU_ABI2};

			}
			else
			{
				 objArr = (String[])ReflectUtils.getStaticField("android.os.Build", "SUPPORTED_ABIS");
			}
			String str = null;
			if (objArr != null && objArr.length > 0) {
				str = objArr[0];
			}
			return mapAbiName(str);
		} else {
			// 1 = 32-bit process, 2 = 64-bit process, -1 = unknown
			int isArch = 1;
			if (VERSION.SDK_INT < 21) {

				isArch = 1;
			} else {
				isArch = probe64Bit();
				if (isArch == -1) {
					AvlContext currentContext = AvlContext.getInstance();
					if (currentContext != null) {
						String nativeLibraryDir = currentContext.getApplicationInfo().nativeLibraryDir;
						if (!TextUtils.isEmpty(nativeLibraryDir)) {
							// For example, a directory ending in "/lib/arm64" gives 2 and one
							// ending in "/lib/arm" gives 1.
							isArch = nativeLibraryDir.endsWith("64") ? 2 : 1;
						}
					}
					if (isArch == -1) {
						isArch = ElfClassReader.readElfClass("/proc/self/exe");
					}
				}
			}
			// The first entry of each list is the device's most preferred ABI for that bitness; if
			// the list is missing or empty, abi keeps its initial 0.
			if (isArch == 1) {
				String[] abis = null;
				if (VERSION.SDK_INT < 21) {
					abis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
				} else {
					abis = (String[]) ReflectUtils.getStaticField("android.os.Build", "SUPPORTED_32_BIT_ABIS");
				}
				if (abis != null && abis.length > 0) {
					abi = mapAbiName(abis[0]);
				}
			} else if (isArch == 2) {
				String[] abis = null;
				if (VERSION.SDK_INT < 21) {
					abis = null;
				} else {
					abis = (String[]) ReflectUtils.getStaticField("android.os.Build", "SUPPORTED_64_BIT_ABIS");
				}
				if (abis != null && abis.length > 0) {
					abi = mapAbiName(abis[0]);
				}
			} else {
				// Bitness is still unknown after every probe, so the result falls back to index 0,
				// the armeabi index.
				abi = 0;
			}
			return abi;
		}
	}

	// Returns 2 for a 64-bit process, 1 for 32-bit, -1 when it can't be determined
	private static int probe64Bit() {
		// Process.is64Bit exists only from API 23 and is looked up by reflection; any failure is
		// printed and reported as -1, so detectAbi moves on to its next probe.
		if (VERSION.SDK_INT >= 23) {
			try {
				Method method = Class.forName("android.os.Process").getDeclaredMethod("is64Bit", null);
				method.setAccessible(true);
				Object isTag = method.invoke(null, new Object[0]);
				if (isTag == null) {
					return -1;
				}
				if (((Boolean) isTag).booleanValue()) {
					return 2;
				}
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
}
