/*
 * Supplies extra path entries that initData appends to the config's path list before extraction.
 */
package com.cyroza.engine.assetdata;

import java.util.List;

public interface ExtraPaths
{
	List getPaths();
}
