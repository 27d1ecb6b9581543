/*
 * Sorts product titles with StringNaturalComparer.compare. Digit runs compare by their value, so
 * "2 minutes" comes before "10 minutes", letters compare without regard to case, and a string that
 * is a prefix of another sorts first.
 */
package com.dalviria.madcallme.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The products' order: numbers by value, letters regardless of case. */
public class StringNaturalComparerTest {

	@Test
	public void numbersCompareByValueAndLettersByTheirCaseless() {
		List<String> titles = Arrays.asList("10 minutes", "2 minutes", "1 minute", "5 minutes");
		titles.sort(StringNaturalComparer::compare);
		assertEquals(Arrays.asList("1 minute", "2 minutes", "5 minutes", "10 minutes"), titles);
		assertTrue(StringNaturalComparer.compare("a2", "A10") < 0);
		// Leading zeros and letter case are both ignored, so "pack 007" and "Pack 7" compare as
		// equal.
		assertEquals(0, StringNaturalComparer.compare("pack 007", "Pack 7"));
		// The shorter string, a prefix of the other, sorts first.
		assertTrue(StringNaturalComparer.compare("pack", "pack 1") < 0);
	}
}
