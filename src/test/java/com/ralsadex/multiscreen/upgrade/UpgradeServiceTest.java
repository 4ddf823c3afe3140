/*
 * Runs UpgradeService under Robolectric against a SimpleWebServer that serves a temporary folder
 * on loopback, and passes that server's address in a system property. Each check writes an
 * upgrade.xml naming a version and creates the service. It then waits for any threads the service
 * started and reads the next activity started on the application. A newer version must start
 * UpgradeActivity with the XML's fields as extras, and confirming its dialog must lead to a VIEW
 * intent on the downloaded file. The installed version must start nothing.
 */
package com.ralsadex.multiscreen.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import fi.iki.elonen.SimpleWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The upgrade check against an upgrade server on this machine (a folder served over HTTP). */
@RunWith(RobolectricTestRunner.class)
public class UpgradeServiceTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private SimpleWebServer server;
	private String base;

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getListeningPort;
		// the final true makes the server quiet.
		server = new SimpleWebServer("127.0.0.1", 0, dir.getRoot(), true);
		server.start();
		base = "http://127.0.0.1:" + server.getListeningPort() + "/";
		// The URL is set before any test creates the service.
		System.setProperty("multiscreen.upgrade.url", base + "upgrade.xml");
	}

	@After
	public void stop() {
		server.stop();
		// The property is cleared so it cannot reach later tests in the same JVM.
		System.clearProperty("multiscreen.upgrade.url");
	}

	/** Serves an upgrade XML naming the version, runs the service's check and gives what it started. */
	private Intent checkFor(String version) throws Exception {
		Files.write(new File(dir.getRoot(), "upgrade.xml").toPath(), ("<update><version>" + version
				+ "</version><url>" + base + "nscreen.apk</url><description>Faster search</description></update>")
				.getBytes(StandardCharsets.UTF_8));
		// Takes a snapshot of the live threads first, so that after create only the new ones are
		// joined, up to 10 seconds each. NanoHttpd's own request threads are skipped because they
		// keep running.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		Robolectric.buildService(UpgradeService.class).create();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && !t.getName().startsWith("NanoHttpd")) {
				t.join(10000);
			}
		}
		// Returns null when no activity was started, which sameVersionOpensNothing relies on.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		byte[] apk = "stand-in APK".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(dir.getRoot(), "nscreen.apk").toPath(), apk);
		Intent started = checkFor("9.9");
		assertEquals(UpgradeActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("9.9", started.getStringExtra("newver"));
		assertEquals(base + "nscreen.apk", started.getStringExtra("apkurl"));
		assertEquals("Faster search", started.getStringExtra("uptips"));

		UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class, started).setup().get();
		// Clicks the positive button of the most recent dialog, the one the activity shows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = null;
		// Polls up to 100 times at 50 ms, about 5 seconds, and idles the main looper each time so
		// work queued there can run before the check.
		for (int i = 0; i < 100 && install == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(screen).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent's data path names the downloaded file, whose bytes must match the
		// served ones exactly.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void sameVersionOpensNothing() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Uses the running package's own versionName, so the served XML names the version already
		// installed.
		assertNull(checkFor(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
	}
}
