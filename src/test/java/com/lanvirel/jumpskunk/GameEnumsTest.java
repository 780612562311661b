/*
 * Checks GameEnums.CodeMapper's code-to-index mapping and GameEnums.fractionToString's display of
 * a float's fraction against fixed inputs.
 */
package com.lanvirel.jumpskunk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameEnumsTest {

    @Test
    public void editCodesMapByFirstLetterBeforeTrainingCodes() {
        assertEquals(2, GameEnums.CodeMapper.codeToIndex("b9"));
        assertEquals(4, GameEnums.CodeMapper.codeToIndex("y1"));
        assertEquals(503, GameEnums.CodeMapper.codeToIndex("t3"));
        assertEquals(0, GameEnums.CodeMapper.codeToIndex("t6"));
    }

    @Test
    public void fractionShowsOneDigitAfterTheDot() {
        assertEquals(".3", GameEnums.fractionToString(12.34f));
        // The digit is cut, not rounded: 12.96 gives .9 rather than a rounded value, and a whole
        // number gives a single space.
        assertEquals(".9", GameEnums.fractionToString(12.96f));
        assertEquals(" ", GameEnums.fractionToString(12f));
    }
}
