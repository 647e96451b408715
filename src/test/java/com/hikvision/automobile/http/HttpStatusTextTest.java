/*
 * Checks through Robolectric resources that HttpStatusText turns a known status code string into
 * its entry from http_reasion_list and that an unknown code or null gives the notResponse text.
 */
package com.hikvision.automobile.http;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.haizhen.customone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpStatusTextTest {

    @Test
    public void serverCodeTurnsIntoItsTextAndUnknownCodeIntoNotResponse() {
        Context context = RuntimeEnvironment.getApplication();
        String[] reasons = context.getResources().getStringArray(R.array.http_reasion_list);
        // Code "301" is expected at index 1 of the reason array.
        assertEquals(reasons[1], HttpStatusText.getStatusReason("301", context));
        assertEquals(context.getString(R.string.notResponse), HttpStatusText.getStatusReason("999", context));
        assertEquals(context.getString(R.string.notResponse), HttpStatusText.getStatusReason(null, context));
    }
}
