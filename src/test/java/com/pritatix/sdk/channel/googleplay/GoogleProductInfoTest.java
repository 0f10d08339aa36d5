/*
 * Asks GetChannelExtInfo for two known products and then for one unknown product, reading each
 * JSON reply from the Unity callback named in the call. The first reply must have code "0" and
 * both products, the second code "-98" and an empty list.
 */
package com.pritatix.sdk.channel.googleplay;

import com.pritatix.unity.AppActivity;
import com.pritatix.unity.SdkHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** GetChannelExtInfo("googleplay", ...): Play's product details reach the callback Unity named; none gives "-98". */
@RunWith(RobolectricTestRunner.class)
public class GoogleProductInfoTest {

    @Test
    public void productDetailsFromPlayReachUnity() throws Exception {
        AppActivity activity = SdkHost.start();
        activity.GetChannelExtInfo("googleplay", "{\"productInfo\":[\"pkcastles.gems.60\",\"pkcastles.gems.330\"]}", "ProductInfoCallBack");
        JSONObject found = new JSONObject(SdkHost.await("ProductInfoCallBack"));
        assertEquals("0", found.getString("code"));
        JSONArray products = found.getJSONArray("productInfo");
        assertEquals(2, products.length());
        // Index 1 assumes the reply keeps the order of the ids asked for.
        assertEquals("$4.99", products.getJSONObject(1).getString("price"));

        activity.GetChannelExtInfo("googleplay", "{\"productInfo\":[\"pkcastles.unknown\"]}", "ProductInfoCallBack");
        JSONObject none = new JSONObject(SdkHost.await("ProductInfoCallBack"));
        assertEquals("-98", none.getString("code"));
        assertEquals(0, none.getJSONArray("productInfo").length());
    }
}
