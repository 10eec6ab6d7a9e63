/*
 * Loads key=value lines from a resource into a table of trimmed strings and serves lookups that
 * fall back to a default. load must run before the getters, since it creates the table. readLine
 * supplies one UTF-8 line at a time, and the eof flag, reset by each load, ends the scan.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

public class PropertiesReader {

	private Hashtable props;
	private String path;
	private boolean eof;

	public void load(String fileName) {
		this.eof = false;
		path = fileName;
		java.io.InputStream inputstream = Resources.openStream(fileName);

		try {
			String line;
			String s1;
			String s2;
			if (props == null) {
				props = new Hashtable();
			}
			// Clearing first means a second load never keeps keys from the previous file, and a
			// missing file leaves the table empty, so the getters return their defaults.
			props.clear();
			if (inputstream == null) {
				return;
			}

			while (true) {
				line = readLine(inputstream);
				if (line == null) {
					break;
				}
				// Lines of two or fewer characters, counting the line feed, and lines starting
				// with '/' are skipped.
				if (line.length() <= 2 || line.charAt(0) == '/') {
					// 跳过过短的行和注释行
				} else {
					// The split is at the first '=', so a value may contain '='. For example
					// "SCORE = 100" stores SCORE -> 100, and trim also drops the line feed. A
					// repeated key keeps its last value.
					int i = line.indexOf("=");
					if (i != -1) {
						s1 = line.substring(0, i);
						s2 = line.substring(i + 1, line.length());
						s1 = s1.trim();
						s2 = s2.trim();
						props.put(s1, s2);
					}
				}
			}
			inputstream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getPath() {
		return path;
	}

	private String readLine(InputStream is) {
		int ch = 0;
		byte[] buffer = new byte[1024];
		int i = 0;
		while (!eof) {
			try {
				ch = is.read();
				buffer[i] = (byte) ch;
				i++;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (ch == 0x0a) {
				try {
					return new String(buffer, 0, i, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The line feed stays in lines returned above. At end of input i also counts the -1
			// byte, so i - 1 drops it and i > 2 needs at least two real bytes.
			if (ch == -1) {
				eof = true;
				// 代表最后一行
				if (i > 2) {
					try {
						return new String(buffer, 0, i - 1, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}

		}
		return null;
	}

	public int getInt(String key, int def) {
		String v = ((String) props.get(key));
		if (v == null) {
			return def;
		} else {
			// Only a missing key falls back to def; a non-numeric value throws
			// NumberFormatException.
			return Integer.parseInt(v);
		}
	}

	public String getString(String key, String def) {
		String v = ((String) props.get(key));
		if (v == null) {
			return def;
		} else {
			return v;
		}
	}

}
