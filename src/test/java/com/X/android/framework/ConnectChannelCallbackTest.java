/*
 * Drives ConnectChannelCallback and ConnectChannelManager under Robolectric and checks what they
 * broadcast, as read back from the shadow application. One test feeds login codes straight into
 * the callback, one starts PcServer on the harness port and connects twice, and one reports drops
 * by hand with no server listening. Each test gets a fresh manager, callback and device, and
 * tearDown releases every channel.
 */
package com.X.android.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.X.android.xppt.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pc.PcServer;

/** The login codes and the one reconnect that the connection state rests on. */
@RunWith(RobolectricTestRunner.class)
public class ConnectChannelCallbackTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ConnectChannelManager manager = new ConnectChannelManager(app);
	private final ConnectChannelCallback callback = new ConnectChannelCallback(manager);
	private final DeviceEntity device = DeviceEntity.createQueryDeviceEntity("PC-1", "Slide PC", "888", "127.0.0.1",
			String.valueOf(AppHarness.PC_PORT), "WIFI", 0L);

	@After
	public void tearDown() {
		// Releasing every channel keeps one test's connections from reaching the next.
		manager.releaseAll();
	}

	private List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// Strips the package prefix and appends the error id when present;
			// "com.X.android.framework.connect_channel_login" with id -5 becomes
			// "connect_channel_login:-5".
			actions.add(intent.getAction().replace("com.X.android.framework.", "")
					+ (intent.hasExtra("com.X.android.framework.common_error_id")
							? ":" + intent.getIntExtra("com.X.android.framework.common_error_id", 0) : ""));
		}
		return actions;
	}

	@Test
	public void loginCodesZeroAndWrongPasswordKeepTheChannelOthersFailIt() {
		// Codes 0 and -5 each give a login broadcast carrying the code, and -3 gives
		// connect-failed; the list keeps the call order.
		callback.onLoggedIn(device, 0);
		callback.onLoggedIn(device, -5);
		callback.onLoggedIn(device, -3);
		assertEquals(List.of("connect_channel_login:0", "connect_channel_login:-5", "connect_channel_connectfailed:-3"), broadcasts());
	}

	@Test
	public void aSecondConnectReplacesAChannelThatIsStillConnecting() throws Exception {
		PcServer pc = new PcServer(AppHarness.PC_PORT, "888", 20, 1);
		pc.start();
		try {
			manager.connect(device);
			manager.connect(device); // the first one's connect event still waits on the main looper
			// Waits for the connected broadcast with a limit of 5000, then calls pass(500) before
			// counting, so a late second event would be counted too.
			AppHarness.waitFor("the connect", () -> broadcasts().contains("connect_channel_connected"), 5000);
			AppHarness.pass(500);
			// One channel and one connected broadcast mean the second connect replaced the first
			// instead of adding another.
			assertEquals(1, manager.channels.size());
			assertEquals(1, Collections.frequency(broadcasts(), "connect_channel_connected"));
		} finally {
			pc.stop();
		}
	}

	@Test
	public void aDropIsReconnectedOnceThenGivenUp() {
		// No PC listens, so the channels never connect; the drops are reported by hand.
		ConnectChannel channel = new ConnectChannel();
		// The channel is connected to a device no server answers and is added directly, so the
		// manager knows it without a real connect.
		channel.connect(device);
		manager.channels.add(channel);

		// The first drop starts a reconnect and keeps the channel.
		callback.onDisconnected(device);
		assertTrue(manager.isReconnecting(device));
		assertEquals(1, manager.channels.size());
		// The second drop gives up: nothing is left reconnecting and the channel is removed.
		callback.onDisconnected(device);
		assertEquals(0, manager.getReconnectingCount());
		assertEquals(0, manager.channels.size());
		// One reconnecting broadcast, then one disconnected, in that order.
		assertEquals(List.of("connect_channel_is_reconnecting", "connect_channel_disconnected"), broadcasts());
	}
}
