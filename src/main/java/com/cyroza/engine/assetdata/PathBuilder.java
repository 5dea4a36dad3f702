/*
 * Builds a file path by appending directory and file names to a non-empty starting path. Each call
 * changes the single path field and returns the builder so calls chain, and toString gives the
 * result. Empty arguments throw IllegalArgumentException.
 */
package com.cyroza.engine.assetdata;

import android.text.TextUtils;

import java.io.File;

public final class PathBuilder
{

	private String path;

	private PathBuilder()
	{
	}

	public PathBuilder(String str)
	{
		if(TextUtils.isEmpty(str))
		{
			throw new IllegalArgumentException("firstPath is empty");
		}
		path = str;
	}

	/**
	 * Joins with exactly one separator: "/a" + "b" and "/a/" + "/b" both give "/a/b". Directories
	 * also get a trailing separator, so "/a" + "libs" gives "/a/libs/". Only one leading separator
	 * is dropped.
	 */
	private String joinPath(String str, boolean hasBack)
	{
		StringBuilder strBuilder = new StringBuilder(path);
		String tmp = str;
		if(path.endsWith(File.separator))
		{
			if(str.startsWith(File.separator))
			{
				tmp = str.substring(1);
			}

		}
		else
		{
			if(!str.startsWith(File.separator))
			{
				strBuilder.append(File.separator);
			}
		}
		strBuilder.append(tmp);

		if(hasBack)
		{
			if(!str.endsWith(File.separator))
			{
				strBuilder.append(File.separator);
			}
		}
		return strBuilder.toString();
	}

	public final PathBuilder appendDir(String str)
	{
		if(TextUtils.isEmpty(str))
		{
			throw new IllegalArgumentException("dirname is empty");
		}
		else
		{
			path = joinPath(str, true);
			return this;
		}
	}

	public final PathBuilder appendFile(String str)
	{
		if(TextUtils.isEmpty(str))
		{
			throw new IllegalArgumentException("filename is empty");
		}
		else
		{
			path = joinPath(str, false);
			return this;
		}
	}

	@Override
	public final String toString()
	{
		return path;
	}
}
