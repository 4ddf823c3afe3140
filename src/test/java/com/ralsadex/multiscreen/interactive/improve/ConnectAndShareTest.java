package com.ralsadex.multiscreen.interactive.improve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralsadex.nscreen.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tcl.smart.connectapi.ApolloService;
import tcl.smart.connectapi.NetSocket;
import tcl.smart.connectapi.TestTv;
import tcl.smart.share.browse.RemotePlayer;
import tcl.smart.share.browse.shareActivity;

/** Picking a TV by hand from the hub (menu 1, connect_setup tile), and a picture shared from another app. */
@RunWith(RobolectricTestRunner.class)
public class ConnectAndShareTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private TestTv tv;

	/**
	 * Closes the screens, whose receivers read main.m_conobj, before the host clears it; then the
	 * phone's channel to the TV, which outlives the service, before the TV, so that no disconnect
	 * reaches the next test.
	 */
	@After
	public void stop() throws Exception {
		Host.stop(screens.toArray(new ActivityController<?>[0]));
		if (ApolloService.socket != null) {
			ApolloService.socket.stop();
			ApolloService.socket = null;
		}
		if (tv != null) {
			tv.close();
		}
	}

	private <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen;
	}

	/** The hub, once its ConnectObj has bound the service and the service has taken the Wi-Fi news. */
	private ActivityController<main> hub(Intent intent) {
		ActivityController<main> hub = build(main.class, intent);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return hub;
	}

	private static Intent started(Activity from, Class<?> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The screen the given one started last, built from its intent. */
	private <T extends Activity> T next(Activity from, Class<T> type) {
		return build(type, started(from, type)).get();
	}

	@Test
	public void menuOneAndConnectSetupListTheTvAndATapConnectsIt() throws Exception {
		tv = new TestTv();
		Host.start(true, TestTv.IP);
		main hub = hub(null).get();
		hub.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		shadowOf(hub).receiveResult(started(hub, translucentButton.class), MainMenu.MENU_SETTING, null);
		started(hub, ConnectActivity.class);

		AdapterView<?> tiles = (AdapterView<?>) ((ViewGroup) hub.findViewById(R.id.scr)).getChildAt(0);
		tiles.performItemClick(null, 2, 2);
		connectpanelActivity panel = next(hub, connectpanelActivity.class);
		panel.findViewById(R.id.connect_btn).performClick();
		ConnectActivity list = next(panel, ConnectActivity.class);

		Host.await(() -> list.getListAdapter().getCount() == 1);
		assertEquals("Test TV", ((Map<?, ?>) list.getListAdapter().getItem(0)).get("title"));
		// the search connects the one TV it found; the tap connects it anew
		Host.await(() -> ApolloService.socket != null);
		NetSocket searched = ApolloService.socket;
		shadowOf(list.getListView()).performItemClick(0);
		Host.await(() -> ApolloService.socket != null && ApolloService.socket != searched
				&& main.m_conobj.GetTvType() == ApolloService.TV_TYPE.RT49);
		assertTrue(main.m_conobj.GetDlnaConnectStatus());
		assertEquals(TestTv.IP, main.m_conobj.GetConnectInfo().sDevIp);

		tiles.performItemClick(null, 2, 2);
		panel = next(hub, connectpanelActivity.class);
		assertEquals(panel.getString(R.string.Connected) + "Test TV",
				((TextView) panel.findViewById(R.id.connect_text)).getText().toString());
	}

	@Test
	public void withoutWifiTheTvListOffersTheWifiSettingsInsteadOfSearching() throws Exception {
		Host.start(false, TestTv.IP);
		main hub = hub(null).get();
		new MainMenu(hub).menuaction(MainMenu.MENU_SETTING);
		ConnectActivity list = next(hub, ConnectActivity.class);
		assertEquals(View.GONE, list.findViewById(R.id.SearchLayout).getVisibility());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(list).getNextStartedActivity().getAction());
	}

	/** What another app's share (ACTION_SEND of a picture file) starts. */
	private Intent share(File file) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		shareActivity sharing = Robolectric.buildActivity(shareActivity.class, send).setup().get();
		assertTrue(sharing.isFinishing());
		return started(sharing, main.class);
	}

	private static void assertPlays(Intent player, File picture) {
		assertEquals(RemotePlayer.class.getName(), player.getComponent().getClassName());
		assertEquals(picture.getPath(), player.getStringExtra("path"));
		assertEquals("picture", player.getStringExtra("type"));
	}

	@Test
	public void aPictureSharedWhileATvIsConnectedGoesToTheRemotePlayer() throws Exception {
		File picture = folder.newFile("photo.jpg");
		tv = new TestTv();
		Host.start(true, TestTv.IP);
		hub(null);
		Host.await(() -> main.m_conobj.GetDlnaConnectStatus());

		main hub = hub(share(picture)).get();
		assertPlays(shadowOf(hub).getNextStartedActivity(), picture);
	}

	@Test
	public void aPictureSharedWithNoTvOpensTheTvListAndGoesToTheTvFoundThere() throws Exception {
		File picture = folder.newFile("photo.jpg");
		Host.start(true, TestTv.IP);
		ActivityController<main> hub = hub(share(picture));
		Intent tvs = started(hub.get(), ConnectActivity.class);

		tv = new TestTv();
		ConnectActivity list = build(ConnectActivity.class, tvs).get();
		// the search connects the one TV it finds, and the list closes for the pending share
		Host.await(list::isFinishing);
		assertTrue(main.m_conobj.GetDlnaConnectStatus());
		// back on the hub (its onPause stops UpgradeService by action, which Robolectric refuses)
		hub.resume();
		assertPlays(shadowOf(hub.get()).getNextStartedActivity(), picture);
	}
}
