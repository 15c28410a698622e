/*
 * Holds a peer's identification line plus any banner lines sent before it, parsing it on input and
 * rebuilding it for output. readFrom collects lines until one starts with the protocol prefix and
 * passes both to the parsing constructor, which caches the received line so toString echoes it
 * unchanged. writeTo sends the banner and then the line, each followed by the line ending.
 * isCompatible accepts equal versions or the default and alternate pair in either order.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.util.ReadUtil;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ProtocolVersion implements Comparable {

	private static final String EMPTY = "";

	private static final String protocolPrefix = decode("");

	private static final String space = " ";

	private static final String lineEnd = decode("");

	private static final String defaultVersion = decode("");

	private static final String alternateVersion = decode("");

	private final String banner;

	private final String version;

	private String softVersion;

	private final String comments;

	private String cachedString = null;

	/**
	 * Lines before the identification line are kept as banner; reaching end of stream first raises
	 * an IOException.
	 */
	public static ProtocolVersion readFrom(InputStream in) throws IOException {
		boolean flowFlag = Message.flowFlag;
		Preconditions.checkNotNull(in);
		String line;
		StringBuffer banner = new StringBuffer();
		do {
			line = ReadUtil.readLine(in);
			if (line == null || flowFlag) {
				break;
			}
			if (line.startsWith(protocolPrefix)) {
				break;
			}
			banner.append(line).append(lineEnd);
		} while (!flowFlag);
		if (line != null) {
			return new ProtocolVersion(banner.toString(), line);
		} else {
			throw new IOException(strings[5]);
		}
	}

	public ProtocolVersion(String banner, String version, String softVersion, String comments) {
		Preconditions.checkNotNull(banner);
		Preconditions.checkNotNull(version);
		Preconditions.checkNotNull(softVersion);
		Preconditions.checkNotNull(comments);
		this.banner = banner;
		this.version = version;
		this.softVersion = softVersion;
		this.comments = comments;
	}

	public ProtocolVersion(String banner, String softVersion, String comments) {
		this(banner, defaultVersion, softVersion, comments);
	}

	/**
	 * The version lies between the first two separator matches. softVersion runs from the second
	 * match to the next space or to the end, and any text after that space becomes comments, else
	 * an empty string. A missing prefix or separator fails the precondition checks.
	 */
	public ProtocolVersion(String banner, String greeting) {
		boolean flowFlag = Message.flowFlag;
		Preconditions.checkNotNull(banner);
		Preconditions.checkNotNull(greeting);
		Preconditions.checkArgument(greeting.startsWith(protocolPrefix), strings[3]);
		this.banner = banner;
		int index1 = greeting.indexOf(EMPTY);
		Preconditions.checkMin(index1, 0L, strings[2]);
		int index2 = greeting.indexOf(EMPTY, index1 + 1);
		Preconditions.checkMin(index2, 0L, strings[4]);
		int index3 = greeting.indexOf(space, index2 + 1);
		version = greeting.substring(index1 + 1, index2);
		int end = index3;
		if (!flowFlag) {
			end = index3 > -1 ? index3 : greeting.length();
		}
		String s0 = greeting.substring(index2 + 1, end);
		if (!flowFlag) {
			softVersion = s0;
			s0 = index3 > -1 ? greeting.substring(index3 + 1) : EMPTY;
		}
		comments = s0;
		cachedString = greeting;
	}

	public String getBanner() {
		return banner;
	}

	public String getVersion() {
		return version;
	}

	public String getSoftVersion() {
		return softVersion;
	}

	public String getComments() {
		return comments;
	}

	@Override
	public String toString() {
		boolean flowFlag = Message.flowFlag;
		// Only objects built from fields compute the text here; the parsing constructor has
		// already cached the received line.
		if (!flowFlag && cachedString == null) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(protocolPrefix).append(version).append(EMPTY).append(softVersion);
			if (comments.length() > 0) {
				buffer.append(space).append(comments);
			}
			cachedString = buffer.toString();
		}
		return cachedString;
	}

	public boolean isCompatible(ProtocolVersion compared) {
		boolean result = version.equals(compared.version);
		boolean flowFlag = Message.flowFlag;
		if (flowFlag) {
			return result;
		}
		if (result) {
			return true;
		}
		if (version.equals(defaultVersion) && compared.version.equals(alternateVersion)) {
			return true;
		}
		return version.equals(alternateVersion) && compared.version.equals(defaultVersion);
	}

	@Override
	public int hashCode() {
		return version.hashCode();
	}

	/**
	 * Versions are compared as decimal numbers, so a non-numeric version throws
	 * NumberFormatException and a non-ProtocolVersion argument throws ClassCastException.
	 */
	public int compareTo(Object obj) {
		ProtocolVersion pv = (ProtocolVersion) obj;
		return Double.valueOf(version).compareTo(Double.valueOf(pv.version));
	}

	public void writeTo(OutputStream out) throws IOException {
		Preconditions.checkNotNull(out);
		String s0 = banner;
		boolean flowFlag = Message.flowFlag;
		if (!flowFlag) {
			if (s0.length() > 0) {
				// The table entries passed to getBytes act as charset names.
				out.write((banner + lineEnd).getBytes(strings[0]));
			}
			s0 = toString() + lineEnd;
		}
		out.write(s0.getBytes(strings[1]));
		out.flush();
	}

	private static final String[] strings;

	// XOR-decodes an obfuscated string literal
	private static String decode(String s1) {
		int len = 0;
		char[] ac = s1.toCharArray();
		int l = (len = ac.length);
		char[] c = ac;
		for (int i = 0; (l = len) > i; i++) {
			char[] c1 = c;
			int i1 = i;
			char c2 = c1[i1];
			int j = i % 5;
			c1[i1] = (char) (c2 ^ (j == 0 ? 'U' : j == 1 ? '\'' : j == 2 ? '\005' : j == 3 ? '(' : '7'));
		}

		String s3 = new String(c).intern();
		int k = l;
		return s3;
	}

	static {
		// Messages and charset names used by readFrom, the parsing constructor and writeTo, looked
		// up by index.
		strings = new String[] { decode(""), decode(""), decode(""), decode(""), decode(""),
				decode("") };
	}

}
