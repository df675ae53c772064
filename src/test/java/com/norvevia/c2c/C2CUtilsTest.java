/*
 * Checks C2CUtils' name lookups against every constant of C2CEvent and C2CSubEvent, where codes up
 * to a cutoff map to the constant's name and higher codes map to their decimal digits. 0 and -1
 * map to "0" and "-1".
 */
package com.norvevia.c2c;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** C2CUtils names the events and sub events as C2CEvent and C2CSubEvent do, digits beyond its range. */
public class C2CUtilsTest {

    @Test
    public void namesTheEventsItKnowsAndGivesDigitsForTheRest() {
        for (C2CEvent e : C2CEvent.values()) {
            // An event whose code is 46 or more expects its digits, so code 50 would give "50".
            String expected = e.intValue() <= 45 ? e.name() : String.valueOf(e.intValue());
            assertEquals(expected, C2CUtils.getMainEventConstantName(e.intValue()));
        }
        for (C2CSubEvent s : C2CSubEvent.values()) {
            String expected = s.getCode() <= 32 ? s.name() : String.valueOf(s.getCode());
            assertEquals(expected, C2CUtils.getSubEventConstantName(s.getCode()));
        }
        assertEquals("0", C2CUtils.getMainEventConstantName(0));
        assertEquals("-1", C2CUtils.getSubEventConstantName(-1));
    }
}
