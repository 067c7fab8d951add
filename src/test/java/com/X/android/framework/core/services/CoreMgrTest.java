/*
 * Tests the core service's binder interface and its parcelable entities under Robolectric. One
 * test takes the binder from onBind, checks that the stub hands back that same binder, then calls
 * through CoreMgrProxy both before and after a PcServer accepts a login. Another checks that a
 * ConnectChannelClient still unbinds and drops its receivers after its service connection was
 * lost, and the last round-trips both entity types through a Parcel. tearDown stops the service
 * and any server a test started.
 */
package com.X.android.framework.core.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import com.X.android.framework.DeviceEntity;
import com.X.android.framework.QueryResultEntity;
import com.X.android.framework.core.client.ConnectChannelClient;
import com.X.android.framework.core.client.DefaultConnectChannelControl;
import com.X.android.xppt.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import pc.PcServer;

/** The core service's interface across processes. */
@RunWith(RobolectricTestRunner.class)
public class CoreMgrTest {
	private PcServer pc;

	@After
	public void tearDown() {
		AppHarness.stopCoreService();
		// pc stays null in tests that start no server.
		if (pc != null) {
			pc.stop();
		}
	}

	@Test
	public void theProxyReachesTheServiceThroughTheStub() throws Exception {
		// onBind is called directly on the started service, so no system binding takes place.
		IBinder binder = AppHarness.startCoreService().get().onBind(new Intent());
		// In process the stub gives back the binder itself, so the test builds CoreMgrProxy by
		// hand to send its calls through the proxy.
		assertSame(binder, CoreMgrStub.asInterface(binder));
		CoreMgrInterface proxy = new CoreMgrProxy(binder);
		DeviceEntity device = DeviceEntity.createQueryDeviceEntity("PC-1", "Slide PC", "888", "127.0.0.1",
				String.valueOf(AppHarness.PC_PORT), "WIFI", 42L);
		// Idle values before any connect: state 1, not reconnecting, wifi state 0 and no devices.
		assertEquals(1, proxy.getDeviceState(device));
		assertFalse(proxy.isReconnecting(device));
		assertEquals(0, proxy.getWifiConnectState());
		assertEquals(0, proxy.getDevices().size());

		// The server starts only now, after the idle checks have passed.
		pc = new PcServer(AppHarness.PC_PORT, "888", 20, 1);
		pc.start();
		proxy.connect(device);
		// Polls until the state reads 3, with a limit of 10000; any exception from the proxy
		// becomes an AssertionError so the poll fails at once.
		AppHarness.waitFor("the login", () -> {
			try {
				return proxy.getDeviceState(device) == 3;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, 10000);
		assertEquals(1, proxy.getOnlineCount());
		// The same line form that PlayActivity.sendInputEvent builds.
		proxy.sendMessage(device, "PptNextPage:0,0\n");
		AppHarness.waitFor("the page command", () -> pc.waitFor("PptNextPage:0,0", 0), 5000);
		List connected = proxy.getConnectedDevices();
		DeviceEntity copy = (DeviceEntity) connected.get(0);
		// The copy came back across the proxy, so equal bundle strings show each bundled field
		// survived the trip.
		assertEquals(device.extractBundle().toString(), copy.extractBundle().toString());
	}

	@Test
	public void aClientUnregistersAfterItsServiceWentAway() {
		Application app = RuntimeEnvironment.getApplication();
		AppHarness.startCoreService();
		ConnectChannelClient client = new ConnectChannelClient(app);
		DefaultConnectChannelControl listener = new DefaultConnectChannelControl();
		// Registering binds the service and registers broadcast receivers, both checked gone at
		// the end.
		client.registerListener(listener);
		// As the system does when the service's process dies.
		shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(new ComponentName(app, CoreMgrService.class));
		// Unregistering after the loss must still unbind and remove the receivers.
		client.unregister(listener);
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent("com.X.android.framework.connect_channel_connected")).isEmpty());
	}

	@Test
	public void entitiesRoundTripThroughAParcel() {
		Parcel parcel = Parcel.obtain();
		DeviceEntity device = DeviceEntity.createQueryDeviceEntity("id", "name", "pw", "host", "1", "WIFI", 7L);
		QueryResultEntity result = new QueryResultEntity();
		result.setCmdString("PptCurPage");
		result.setResultL(4);
		result.setResultM(20);
		result.setResultError(-1);
		parcel.writeParcelable(device, 0);
		parcel.writeParcelable(result, 0);
		// Reads start at the current position, which after the writes is the end, so the parcel is
		// rewound first.
		parcel.setDataPosition(0);
		// readParcelable goes through DeviceEntity.CREATOR, the DeviceEntityCreator, and must read
		// in the order the objects were written.
		DeviceEntity deviceCopy = parcel.readParcelable(DeviceEntity.class.getClassLoader());
		QueryResultEntity resultCopy = parcel.readParcelable(QueryResultEntity.class.getClassLoader());
		// Recycling before the asserts works because the copies are separate objects.
		parcel.recycle();
		assertEquals(device.extractBundle().toString(), deviceCopy.extractBundle().toString());
		assertEquals(result.extractBundle().toString(), resultCopy.extractBundle().toString());
	}
}
