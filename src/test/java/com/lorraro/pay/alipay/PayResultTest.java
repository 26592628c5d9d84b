/*
 * Checks that PayResult splits an Alipay result string into resultStatus, memo and result by key
 * name in any order, taking each value from between its braces.
 */
package com.lorraro.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

    @Test
    public void splitsTheThreeValuesWhateverTheirOrder() {
        // The result value contains both ';' and '}', so splitting must not stop at either; a
        // missing key gives null and empty braces give an empty string.
        PayResult paid = new PayResult("resultStatus={9000};memo={};result={partner=\"2088\"&success=\"true\"&sign=\"a;b}c\"}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("", paid.getMemo());
        assertEquals("partner=\"2088\"&success=\"true\"&sign=\"a;b}c\"", paid.getResult());

        PayResult cancelled = new PayResult("memo={user cancelled};resultStatus={6001}");
        assertEquals("6001", cancelled.getResultStatus());
        assertEquals("user cancelled", cancelled.getMemo());
        assertNull(cancelled.getResult());
    }
}
