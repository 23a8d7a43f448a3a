package com.talsabex.xmglportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talsabex.portal.TestSupport;
import com.talsabex.portal.fragment.FragmentTabs;
import com.talsabex.portal.utils.SpUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void logsInWithRegionAndAccount() {
        FragmentTabs tabs = TestSupport.login("zhangsan", "123456");
        assertTrue(SpUtils.getBoolean("isLogin", false));
        assertEquals("zhangsan", SpUtils.getString("userId", ""));
        assertEquals("p1001", SpUtils.getString("personId", ""));
        assertEquals("3502", SpUtils.getString("cityCode", ""));
    }
}
