/*
 * Produces random strings of a fixed length drawn from 36 characters: the static block puts 0-9 at
 * indices 0-9 and a-z at 10-35. Each nextString call overwrites one per-instance buffer and
 * returns a new String copied from it. Lengths below 1 are rejected.
 */
package org.prirerel.mapyourtown.util;

import java.util.Random;

public class RandomString {

	private static final char[] alphabet = new char[36];

	static {
		for (int i = 0; i < 10; ++i)
			alphabet[i] = (char) ('0' + i);
		for (int i = 10; i < 36; ++i)
			alphabet[i] = (char) ('a' + i - 10);
	}

	private final Random random = new Random();

	private final char[] buffer;

	public RandomString(int length) {
		if (length < 1)
			throw new IllegalArgumentException("length < 1: " + length);
		buffer = new char[length];
	}

	public String nextString() {
		for (int idx = 0; idx < buffer.length; ++idx)
			buffer[idx] = alphabet[random.nextInt(alphabet.length)];
		return new String(buffer);
	}
}
