/*
 * Static helpers for text files: reading and writing whole files line by line, appending lines
 * under the app's files directory, reading a number from a file's first line and forcing a file to
 * storage. Most helpers catch their own I/O errors and return a default, while writeString passes
 * them on.
 */
package com.qihoo360.mobilesafe.opti.dex;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.SyncFailedException;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

	private final static String tag = FileUtils.class.getSimpleName();

	/**
	 * Returns null when the file does not exist and a list otherwise. A read error keeps the lines
	 * read so far and prints the stack trace.
	 */
	public static List<String> readLines(String f) {
		List<String> lines = null;
		File file = new File(f);
		if (file.exists()) {
			lines = new ArrayList<String>();
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(file), 1024);
				String line;
				while ((line = reader.readLine()) != null) {
					lines.add(line);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				try {
					if (reader != null) {
						reader.close();
					}
				}
				catch (Exception e) {
				}
			}
		}
		return lines;
	}

	/**
	 * Parses the first line as a long; a missing file, an empty file or non-numeric text all give
	 * 0.
	 */
	public static long readLong(File file) {
		long ret = 0;
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(new FileInputStream(file));
			String text = dis.readLine();
			ret = Long.parseLong(text);
		}
		catch (Exception e) {
		}
		finally {
			if (dis != null) {
				try {
					dis.close();
				}
				catch (Exception e) {
				}
			}
		}
		return ret;
	}

	/**
	 * Replaces any existing file using the platform default charset and returns true on success.
	 * An IOException reaches the caller after the streams are closed.
	 */
	public static boolean writeString(File file, String content) throws IOException {
		OutputStreamWriter osw = null;
		BufferedWriter writer = null;
		try {
			osw = new OutputStreamWriter(new FileOutputStream(file));
			writer = new BufferedWriter(osw);
			writer.write(content);
			writer.flush();
			return true;
		}
		catch (IOException e) {
			throw e;
		}
		finally {
			if (writer != null) {
				try {
					writer.close();
				}
				catch (Exception e) {
				}
			}
			if (osw != null) {
				try {
					osw.close();
				}
				catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Overwrites the file and ends every line with "\n", so ["a", "b"] gives "a\nb\n". Errors are
	 * printed and not rethrown.
	 */
	public static void writeLines(String file, List<String> lines) {
		BufferedWriter writer = null;
		try {
			OutputStreamWriter fileWriter = new OutputStreamWriter(new FileOutputStream(file));
			writer = new BufferedWriter(fileWriter);
			for (String line : lines) {
				writer.write(line + "\n");
			}
			writer.flush();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (writer != null) {
				try {
					writer.close();
				}
				catch (Exception e) {
				}
			}
		}
	}

	/**
	 * False for a null list or an empty path; otherwise true when path starts with any of the
	 * prefixes.
	 */
	public static boolean containsPrefix(List<String> prefixes, String path) {
		if (prefixes == null || TextUtils.isEmpty(path)) {
			return false;
		}
		for (String prefix : prefixes) {
			if (path.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Appends to file f inside the app's files directory and creates it if needed. A null or empty
	 * list returns before the file is opened.
	 */
	public static void appendLines(Context context, List<String> lines, String f) {
		if (lines == null || lines.size() == 0) {
			return;
		}
		BufferedWriter writer = null;
		try {
			File file = new File(context.getFilesDir().getAbsolutePath(), f);
			writer = new BufferedWriter(new FileWriter(file, true));
			for (String line : lines) {
				writer.write(line + "\n");
			}
			writer.flush();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (writer != null) {
				try {
					writer.close();
				}
				catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Unlike readLines, this always returns a list, which is empty for a missing file. Reading
	 * stops at the first empty line, so text after a blank line is not read.
	 */
	public static List<String> readNonEmptyLines(String loc) {
		List<String> lines = new ArrayList<String>();
		File file = new File(loc);
		if (file.exists()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(file), 1024);
				String line;
				while (!TextUtils.isEmpty(line = reader.readLine())) {
					lines.add(line);
				}
			}
			catch (Exception e) {
			}
			finally {
				try {
					reader.close();
				}
				catch (Exception e) {
				}
			}
		}
		return lines;
	}

	/**
	 * Opening in append mode keeps the file's content, or creates an empty file if it is missing,
	 * before its descriptor is synced to storage. Every failure is ignored.
	 */
	public static void syncFile(String path) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path, true);
			fos.getFD().sync();
		}
		catch (FileNotFoundException e) {
		}
		catch (SyncFailedException e) {
		}
		catch (IOException e) {
		}
		catch (RuntimeException e) {
		}
		finally {
			if (fos != null) {
				try {
					fos.close();
				}
				catch (Exception e) {
				}
			}
		}
	}
}
