/*
 * Each test calls the static VIN helpers directly on fixed 17-character VINs, and the tests share
 * no state.
 */
package com.jallalor.mds.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jallalor.mds.sdk.vin.VinParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * VIN rules the scan and matching code relies on: the check digit at position 9 (VinUtils2 with
 * VinConstants), the dummy and repeated VINs, the model year from position 10 and the year score that
 * ranks the function-path groups of a VIN (ActivatePathFilterPresenter).
 */
@RunWith(RobolectricTestRunner.class)
public class VinRulesTest {

    @Test
    public void checkDigitAcceptsRealVinsAndRefusesAlteredOnes() {
        assertTrue(VinUtils2.isValidCheckDigit("1M8GDM9AXKP042788"));   // check digit X (10)
        assertFalse(VinUtils2.isValidCheckDigit("1HGCM82633A004353"));  // last character changed
    }

    @Test
    public void dummyAndRepeatedVins() {
        // Seventeen zeros count as a dummy VIN but seventeen 3s do not, so isDummyVin checks more
        // than repeated characters.
        assertTrue(VinUtils2.isDummyVin("00000000000000000"));
        assertFalse(VinUtils2.isDummyVin("33333333333333333"));
        assertTrue(VinUtils2.isRepeatedChar("AAAA"));
        assertFalse(VinUtils2.isRepeatedChar("AAAB"));
    }

    @Test
    public void modelYearComesFromPositionTenOfAValidVin() {
        assertEquals("03", VinParser.getCarProductionDateSub("1HGCM82633A004352"));
        // Only position 9 differs from the VIN above, changed from 3 to 4, which breaks the check
        // digit. The tenth character is still 3, yet the result is "0", because the year is read
        // only from a valid VIN.
        assertEquals("0", VinParser.getCarProductionDateSub("1HGCM82643A004352"));
    }

    @Test
    public void yearScoreRanksAnExactYearBeforeARangeYearsAway() {
        String vin = "1HGCM82633A004352";   // 2003
        // These two asserts pin the score. The exact year 03 scores 0. The range 05 to 09, two
        // years past 2003, scores 23. The lower score ranks first.
        assertEquals(0, VinUtils2.getYearMatchScore(vin, "03"));
        assertEquals(23, VinUtils2.getYearMatchScore(vin, "0[5-9]"));    // two years away, a range
    }
}
