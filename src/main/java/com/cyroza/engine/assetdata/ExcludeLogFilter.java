/*
 * Filename filter that passes every name except "sdk_log", so DataInitializer.clearDirectory keeps
 * that entry; the check is an exact, case-sensitive match on the bare name.
 */
package com.cyroza.engine.assetdata;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

final class ExcludeLogFilter implements FilenameFilter
{

	private final List excludedNames;

	public ExcludeLogFilter()
	{
		excludedNames = new ArrayList<String>();
		excludedNames.add("sdk_log");
	}

	@Override
	public final boolean accept(File dir, String name)
	{
		if((excludedNames == null) || (excludedNames.isEmpty()) || (!excludedNames.contains(name)))
		{
			return true;
		}
		else
			return false;
	}
}
