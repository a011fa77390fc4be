package com.pelredor.lib;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

//读取 ini 文件: [section] 与 key=value
public class SIniReader
{
	protected HashMap<String, HashMap<String, String>> sections = new HashMap<String, HashMap<String, String>>();

	public SIniReader(String path, String charset) throws IOException
	{
		InputStream in = new FileInputStream(path);
		try
		{
			read(new BufferedReader(new InputStreamReader(in, charset)));
		}
		finally
		{
			in.close();
		}
	}

	public SIniReader(InputStream in) throws IOException
	{
		read(new BufferedReader(new InputStreamReader(in, "UTF-8")));
	}

	protected void read(BufferedReader reader) throws IOException
	{
		HashMap<String, String> section = null;
		String line;
		while((line = reader.readLine()) != null)
		{
			if(line.startsWith("\uFEFF"))
				line = line.substring(1);
			line = line.trim();
			if(line.startsWith("[") && line.endsWith("]"))
			{
				section = new HashMap<String, String>();
				sections.put(line.substring(1, line.length() - 1).trim(), section);
			}
			else if(section != null && !line.startsWith(";") && !line.startsWith("#"))
			{
				int eq = line.indexOf('=');
				if(eq > 0)
					section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		}
	}

	public String getValue(String section, String key)
	{
		HashMap<String, String> values = sections.get(section);
		return values == null ? null : values.get(key);
	}
}
