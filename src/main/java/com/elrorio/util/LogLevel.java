/*
 * A fixed set of four log levels, each with a text label and a rank from 1 for DEBUG to 4 for
 * ERROR. Ordering and hashing use only the rank. equals is not overridden, so two levels are equal
 * only when they are the same object. The labels come from a four-entry array built at class load.
 */
package com.elrorio.util;

public final class LogLevel implements Comparable {
	public static final LogLevel DEBUG;
	public static final LogLevel INFO;
	public static final LogLevel WARN;
	public static final LogLevel ERROR;

	private String label;
	private int rank;
	private static final String[] strings;

	static {
		// Each of the four entries is filled by the same XOR loop with the same five-key cycle.
		String[] decoded = new String[4];
		{
			char[] chars = "".toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 107;
						break;
					case 1:
						key = 84;
						break;
					case 2:
						key = 70;
						break;
					case 3:
						key = 108;
						break;
					default:
						key = 97;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			decoded[0] = new String(chars).intern();
		}
		{
			char[] chars = "".toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 107;
						break;
					case 1:
						key = 84;
						break;
					case 2:
						key = 70;
						break;
					case 3:
						key = 108;
						break;
					default:
						key = 97;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			decoded[1] = new String(chars).intern();
		}
		{
			char[] chars = "".toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 107;
						break;
					case 1:
						key = 84;
						break;
					case 2:
						key = 70;
						break;
					case 3:
						key = 108;
						break;
					default:
						key = 97;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			decoded[2] = new String(chars).intern();
		}
		{
			char[] chars = "".toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 107;
						break;
					case 1:
						key = 84;
						break;
					case 2:
						key = 70;
						break;
					case 3:
						key = 108;
						break;
					default:
						key = 97;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			decoded[3] = new String(chars).intern();
		}
		strings = decoded;
		// The label indices do not follow rank order: DEBUG takes entry 0, INFO 3, WARN 2 and
		// ERROR 1.
		DEBUG = new LogLevel(strings[0], 1);
		INFO = new LogLevel(strings[3], 2);
		WARN = new LogLevel(strings[2], 3);
		ERROR = new LogLevel(strings[1], 4);
	}

	/**
	 * The class is final, so only the four constants above ever create instances. A null label is
	 * rejected.
	 */
	protected LogLevel(String label, int rank) {
		Preconditions.checkNotNull(label);

		this.label	= label;
		this.rank	= rank;
	}

	public String getLabel() {
		return label;
	}

	public int getRank() {
		return rank;
	}

	public int hashCode() {
		return rank;
	}

	public String toString() {
		return label;
	}

	/**
	 * The argument is cast without a check, so a non-LogLevel argument throws ClassCastException.
	 * For example, WARN (3) compared with INFO (2) returns 1.
	 */
	public int compareTo(Object that) {
		if (rank > ((LogLevel) that).rank) return 1;
		if (rank < ((LogLevel) that).rank) return -1;
		return 0;
	}
}
