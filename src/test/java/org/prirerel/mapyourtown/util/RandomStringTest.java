package org.prirerel.mapyourtown.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** RandomString: the purchase session keys. */
public class RandomStringTest {

    @Test
    public void stringsHaveTheLengthAndUseAllDigitsAndLowercaseLetters() {
        RandomString keys = new RandomString(36);
        Set<Character> seen = new HashSet<>();
        String previous = "";
        for (int i = 0; i < 200; i++) {
            String key = keys.nextString();
            assertEquals(36, key.length());
            assertTrue(key, key.matches("[0-9a-z]+"));
            assertNotEquals(previous, key);
            for (char c : key.toCharArray()) {
                seen.add(c);
            }
            previous = key;
        }
        assertEquals(36, seen.size());
    }
}
