/*
 * Checks that ShareIpToOtherApk reads back null before anything is written, and returns the
 * address once WriteSettings has stored it.
 */
package com.ralsadex.multiscreen.interactive.improve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareIpToOtherApkTest {
	@Test
	public void tvIpIsSharedThroughTheAppsFile() {
		Context context = RuntimeEnvironment.getApplication();
		ShareIpToOtherApk share = new ShareIpToOtherApk();
		assertNull(share.ReadSettings(context));

		share.WriteSettings(context, "127.0.0.2");
		assertEquals("127.0.0.2", share.ReadSettings(context));
		assertEquals(9, new File(context.getFilesDir(), "shared_ip_info.dat").length());
	}
}
