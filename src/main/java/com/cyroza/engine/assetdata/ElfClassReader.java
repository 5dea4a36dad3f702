/*
 * Reads the class byte of an ELF header to tell a 32-bit binary from a 64-bit one; CpuArch uses it
 * on /proc/self/exe as its last way to learn the process's bitness.
 */
package com.cyroza.engine.assetdata;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class ElfClassReader
{
	/**
	 * Returns the first 24 bytes, or null if the file can't be opened or read, or is empty. A
	 * short file leaves the rest of the array zero, so a 3-byte read gives arr[4] == 0, which
	 * readElfClass reports as -1.
	 */
	private static byte[] readHeader(String path)
	{
		byte[] arr = new byte[24];
		InputStream inputStream = null;

        try
        {
        	inputStream = new FileInputStream(path);
        	if (inputStream.read(arr) >= 0)
        	{
        		return arr;
        	}
        }
        catch (FileNotFoundException e)
        {
        	e.getMessage();

        }
        catch (IOException e2)
        {
        	e2.getMessage();
        }
        finally
        {
        	try
            {
                if (inputStream != null)
                {
                	inputStream.close();
                }
            }
            catch (IOException e3)
            {
            	e3.getMessage();
            }
        }
        return null;
    }

	// Reads the ELF class byte: 1 = 32-bit, 2 = 64-bit, -1 otherwise
	public static int readElfClass(String path)
	{
		byte[] arr = readHeader(path);
		if(arr == null)
		{
			return -1;
		}
		else
		{
			byte b = arr[4];
			if(b == 1)
			{
				return 1;
			}
			else if(b == 2)
			{
				return 2;
			}
			else
			{
				return -1;
			}
		}
	}
}
