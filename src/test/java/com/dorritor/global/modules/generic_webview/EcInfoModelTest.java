package com.dorritor.global.modules.generic_webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The EC member id is read from the EC site's cookies (its link: WebFragmentTest).
 */
@RunWith(RobolectricTestRunner.class)
public class EcInfoModelTest {

    @Test
    public void memberIdIsTheValueOfItsCookie() {
        assertEquals("M1001", EcInfoModel.getEcMemberId("session=abc; ec_member_id=M1001; lang=en"));
        assertEquals("M7", EcInfoModel.getEcMemberId("ec_member_id=M7"));
        assertNull(EcInfoModel.getEcMemberId("session=abc; my_ec_member_id=M1"));
        assertNull(EcInfoModel.getEcMemberId(""));
        assertNull(EcInfoModel.getEcMemberId(null));
    }
}
