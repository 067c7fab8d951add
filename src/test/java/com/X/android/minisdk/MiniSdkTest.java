/*
 * Exercises the minisdk helpers under Robolectric: plain HTTP GET and POST and the asynchronous
 * RPC client against a local WebServer, query-by-example in SqliteStore, URL encoding and IPv4
 * checks, the three-button DialogHelper, and MethodParser copying the Params annotation into a
 * MethodItem. Each test builds its own objects. The RPC test is the one place where state is
 * shared: its callbacks fill a list, and AppHarness.waitFor polls that list while it idles the
 * main looper.
 */
package com.X.android.minisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.X.android.framework.DeviceEntity;
import com.X.android.minisdk.callback.RequestInfo;
import com.X.android.minisdk.callback.TextUtil;
import com.X.android.minisdk.database.SqliteStore;
import com.X.android.minisdk.database.reflect.MethodItem;
import com.X.android.minisdk.dialog.DialogHelper;
import com.X.android.minisdk.http.SimpleHttpClient;
import com.X.android.minisdk.reflect.annotation.MethodParser;
import com.X.android.minisdk.reflect.annotation.Params;
import com.X.android.minisdk.rpc.RpcCallback;
import com.X.android.minisdk.rpc.RpcClient;
import com.X.android.xppt.AppHarness;
import com.X.android.xppt.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import web.WebServer;

/** The library calls of minisdk, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MiniSdkTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void httpAndRpcCallsReachTheServer() throws Exception {
		// The server is stopped in the finally block so the port is free again. The last assertion
		// of the test depends on the server being down by then.
		WebServer server = new WebServer(AppHarness.WEB_PORT, "2.0", "token-1");
		server.start();
		try {
			String base = "http://127.0.0.1:" + AppHarness.WEB_PORT;
			// doGet returns a map whose code entry holds the HTTP status as an Integer, so it
			// compares equal to the boxed 200.
			Map got = new SimpleHttpClient().doGet(base + "/xppt.apk");
			assertEquals(200, got.get("code"));
			SimpleHttpClient client = new SimpleHttpClient();
			client.addParam("version", "1.0");
			Map posted = client.doPost(base + "/downloadapp.php");
			// The posted version 1.0 is answered with JSON whose message field is the download
			// address of xppt.apk on the same base.
			assertEquals(new JSONObject((String) posted.get("content")).getString("message"), base + "/xppt.apk");

			JSONObject params = RequestInfo.getRequestInfo(app, app.getPackageName());
			assertEquals("1.0", params.getString("version"));
			List<String> answers = new ArrayList<String>();
			// One callback serves both calls, so answers land in the order they arrive. For that
			// reason the assertions test membership, not position.
			RpcCallback callback = new RpcCallback() {
				@Override
				public void onSuccess(JSONObject json) {
					answers.add("ok " + json.optString("message"));
				}

				@Override
				public void onError(String error) {
					answers.add("error " + error);
				}
			};
			RpcClient.call(base, "shareapp.php", params, 5000, callback);
			// A path the server does not serve must end in onError, not onSuccess.
			RpcClient.call(base, "missing.php", params, 5000, callback);
			// Each call has a 5000 ms timeout, so the 10000 ms wait leaves room for the failing
			// call to time out and still be counted.
			AppHarness.waitFor("two answers", () -> answers.size() == 2, 10000);
			assertTrue(answers.contains("ok recorded"));
			assertTrue(answers.toString(), answers.stream().anyMatch(answer -> answer.startsWith("error")));
			// The server keeps every report it receives, and the first must carry this app's
			// package name as built by RequestInfo.
			assertEquals("com.X.android.xppt", server.reports().get(0).get("package"));
		} finally {
			server.stop();
		}
		// With the server stopped, a GET is expected to give an empty map instead of throwing.
		assertTrue(new SimpleHttpClient().doGet("http://127.0.0.1:" + AppHarness.WEB_PORT + "/").isEmpty());
	}

	@Test
	public void sqliteStoreFindsInsertsAndUpdatesByExample() {
		SqliteStore store = new SqliteStore(app, "test.db");
		// register accepts the entity class and refuses a class that is not an entity.
		assertTrue(store.register(DeviceEntity.class));
		assertFalse(store.register(Activity.class));
		store.open();
		DeviceEntity device = DeviceEntity.createQueryDeviceEntity("PC-1", "Slide PC", "888", "10.0.0.2", "33589", "WIFI", 5L);
		assertTrue(store.insert(device) > 0);
		store.insert(DeviceEntity.createQueryDeviceEntity("PC-2", "Other", "111", "10.0.0.3", "33589", "WIFI", 6L));
		// Only the id is set, so the lookup matches on id alone. The null fields take no part,
		// which is why it picks PC-1 out of the two rows.
		DeviceEntity byId = DeviceEntity.createQueryDeviceEntity("PC-1", null, null, null, null, null, null);
		// Rows are compared through the string form of their bundles, field by field.
		assertEquals(device.extractBundle().toString(), ((DeviceEntity) store.find(byId)).extractBundle().toString());
		assertNull(store.find(DeviceEntity.createQueryDeviceEntity("PC-3", null, null, null, null, null, null)));

		// The update entity sets only the password and the last active time, and byId chooses the
		// row. The result is the number of rows changed, here 1. PC-2 keeping its password 111
		// shows the other rows are untouched.
		assertEquals(1, store.update(DeviceEntity.createUpdateDeviceEntity(null, null, "secret", null, null, null, 9L), byId));
		DeviceEntity updated = (DeviceEntity) store.find(byId);
		assertEquals("secret", updated.getPassword());
		assertEquals(Long.valueOf(9L), updated.getLastActiveTime());
		assertEquals("111", ((DeviceEntity) store.find(DeviceEntity.createQueryDeviceEntity("PC-2", null, null, null, null, null, null))).getPassword());
		// A where-argument that is not an entity makes update return -1.
		assertEquals(-1, store.update(device, "not an entity"));
	}

	@Test
	public void urlEncodeAndIpCheck() {
		// A space becomes +, while & and = are percent-encoded, and -._ are kept. Non-ASCII
		// characters, including the surrogate pair, come out as their UTF-8 bytes in lowercase
		// hex.
		assertEquals("a+b%26c%3d%e4%b8%ad%c3%a9-._%f0%9f%98%80", TextUtil.urlEncode("a b&c=中é-._\ud83d\ude00", 100));
		assertEquals("", TextUtil.urlEncode(null, 5));
		// With a limit of 3, the expected result for a seven-letter input is the four characters
		// abcd.
		assertEquals("abcd", TextUtil.urlEncode("abcdefg", 3));
		assertTrue(TextUtil.isValidIp("192.168.1.255"));
		// Each bad address fails for a different reason: an octet over 255, three parts, five
		// parts, letters, and null.
		for (String bad : new String[] { "256.1.1.1", "1.2.3", "1.2.3.4.5", "a.b.c.d", null }) {
			assertFalse(bad, TextUtil.isValidIp(bad));
		}
	}

	@Test
	public void aDialogShowsItsThreeButtonsAndEachRunsItsListenerThenCloses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> clicks = new ArrayList<String>();
		// A fresh dialog is built for each button so every pass starts from a showing dialog.
		// After the click it must be closed.
		for (int button : new int[] { R.id.positiveButton, R.id.negativeButton, R.id.neutralButton }) {
			DialogHelper dialog = new DialogHelper(activity);
			dialog.setMessage("message");
			dialog.setPositiveButton("yes", view -> clicks.add("yes"));
			dialog.setNegativeButton("no", view -> clicks.add("no"));
			// A null listener is allowed: the neutral button still closes the dialog but records
			// nothing, so the list ends with only yes and no.
			dialog.setNeutralButton("later", null);
			dialog.show();
			View shown = ShadowDialog.getLatestDialog().findViewById(button);
			assertEquals(View.VISIBLE, shown.getVisibility());
			shown.performClick();
			assertFalse(dialog.isShowing());
		}
		assertEquals(List.of("yes", "no"), clicks);
	}

	/**
	 * Serves only as a reflection target for methodParserCopiesTheParams. It must stay public so
	 * getMethod can find it.
	 */
	@Params(priority = 3, enabled = true, cacheable = false, async = true, host = "h", path = "/p")
	public void annotated() {
	}

	@Test
	public void methodParserCopiesTheParams() throws Exception {
		MethodItem item = new MethodItem();
		// parse reports success for the annotated method and copies the priority, the three flags,
		// the host and the path into the item's public fields.
		assertTrue(MethodParser.create().parse(item, getClass().getMethod("annotated")));
		assertEquals(3, item.priority);
		assertTrue(item.enabled && item.async && !item.cacheable);
		assertEquals("h/p", item.host + item.path);
	}
}
