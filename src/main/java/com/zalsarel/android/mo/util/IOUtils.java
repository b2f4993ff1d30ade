/*
 * Writes a string to a file under the external storage root, replacing any existing content
 * because FileOutputStream opens without append; failures are printed rather than thrown.
 */
package com.zalsarel.android.mo.util;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * 读写工具
 * 
 */
public class IOUtils
{
	/**
	 * 写数据
	 * 
	 * @param str
	 *            要写的数据
	 * @param path
	 *            外部存储根目录下的文件名
	 */
	public static void write(String str, String path)
	{
		BufferedWriter out = null;
		try
		{
			String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(sdCardPath + "/"
					+ path)));
			out.write(str);
			out.flush();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// Closing in finally releases the file whether or not the write succeeded.
				out.close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
