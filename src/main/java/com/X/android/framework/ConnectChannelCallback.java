/*
 * Turns events from one connection channel into app broadcasts and keeps the manager's channel
 * list and reconnect list in step. Each event builds an Intent whose extras come from the device's
 * bundle and sends it through the manager's context. Changes to manager.channels and
 * manager.reconnectingEntities happen under the shared static ConnectChannelManager.LOCK, while
 * broadcasts and the reconnect call run outside it. A channel that drops without its reconnect
 * flag leads to a call of manager.reconnect, whose new channel carries the flag, so a drop of that
 * channel before onConnected clears the flag is reported as disconnected.
 */
package com.X.android.framework;

import android.content.Intent;
import android.util.Log;

final class ConnectChannelCallback implements ConnectChannelListener {
	final ConnectChannelManager manager;

	ConnectChannelCallback(ConnectChannelManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onConnected(DeviceEntity dev) {
		ConnectChannel localConnectChannel;
		synchronized (ConnectChannelManager.LOCK) {
			// The device leaves the reconnect list, so manager.isReconnecting returns false and
			// manager.connect accepts it again.
			this.manager.reconnectingEntities.remove(dev);
			localConnectChannel = manager.findChannel(dev);
		}
		if (localConnectChannel != null) {
			// Clearing the flag lets a later drop of this channel start a fresh reconnect in
			// onDisconnected instead of a plain disconnect broadcast.
			localConnectChannel.setReconnectFlag(false);
			Intent localIntent = new Intent("com.X.android.framework.connect_channel_connected");
			localIntent.putExtras(dev.extractBundle());
			this.manager.context.sendBroadcast(localIntent);
		}
	}

	@Override
	public final void onLoggedIn(DeviceEntity dev, int result) {
		Intent localIntent;
		// A result equal to manager.loginOkCode or to zero counts as success; any other value
		// closes the channel through manager.disconnect and is broadcast as a connect failure,
		// with the code in the error extra.
		if ((result == this.manager.loginOkCode) || (result == 0)) {
			localIntent = new Intent("com.X.android.framework.connect_channel_login");
			localIntent.putExtras(dev.extractBundle());
			localIntent.putExtra("com.X.android.framework.common_error_id", result);
			this.manager.context.sendBroadcast(localIntent);		
		} else {
			this.manager.disconnect(dev);
			localIntent = new Intent("com.X.android.framework.connect_channel_connectfailed");
			localIntent.putExtras(dev.extractBundle());
			localIntent.putExtra("com.X.android.framework.common_error_id", result);
			this.manager.context.sendBroadcast(localIntent);
		}
		Log.d("ConnectChannelManager", "deviceLogin:" + result);
	}

	@Override
	public final void onQueryResult(DeviceEntity dev, QueryResultEntity entity) {
		Intent localIntent = new Intent("com.X.android.framework.query_result_received");
		localIntent.putExtras(dev.extractBundle());
		localIntent.putExtra("com.X.android.framework.device_ack_result_id", entity.extractBundle());
		this.manager.context.sendBroadcast(localIntent);
	}

	@Override
	public final void onConnectFailed(DeviceEntity dev) {
		// Only the reconnect mark and the channel are cleared here, with no new reconnect attempt;
		// the channel is removed from the list before it is released.
		synchronized (ConnectChannelManager.LOCK) {
			this.manager.reconnectingEntities.remove(dev);
		}
		synchronized(ConnectChannelManager.LOCK) {
			ConnectChannel localConnectChannel = this.manager.findChannel(dev);
			if (localConnectChannel != null) {
				this.manager.channels.remove(localConnectChannel);
				localConnectChannel.release();
			}
		}
		Intent localIntent = new Intent("com.X.android.framework.connect_channel_connectfailed");
		localIntent.putExtras(dev.extractBundle());
		this.manager.context.sendBroadcast(localIntent);
	}

	@Override
	public final void onServerVersionChecked(DeviceEntity dev, int compatibility) {
		Intent localIntent = new Intent("com.X.android.framework.server_version_check");
		localIntent.putExtras(dev.extractBundle());
		localIntent.putExtra("com.X.android.framework.common_error_id", compatibility);
		this.manager.context.sendBroadcast(localIntent);
	}

	@Override
	public final void onDisconnected(DeviceEntity dev) {
		ConnectChannel channel;
		synchronized (ConnectChannelManager.LOCK) {
			channel = this.manager.findChannel(dev);
		}
		// a channel that was not already reconnecting gets one reconnect attempt
		if ((channel == null) || ((channel != null) && (channel.getReconnectFlag()))) {
			synchronized (ConnectChannelManager.LOCK) {
				manager.reconnectingEntities.remove(dev);		
			}
			synchronized(ConnectChannelManager.LOCK) {
				ConnectChannel localConnectChannel = this.manager.findChannel(dev);
				if (localConnectChannel != null) {
					this.manager.channels.remove(localConnectChannel);
					localConnectChannel.release();
				}
			}
			Intent localIntent = new Intent("com.X.android.framework.connect_channel_disconnected");
			localIntent.putExtras(dev.extractBundle());
			this.manager.context.sendBroadcast(localIntent);
		} else {
			// The old channel is released before reconnect opens a new one, so findChannel then
			// finds only the replacement.
			synchronized(ConnectChannelManager.LOCK) {
				ConnectChannel localConnectChannel = this.manager.findChannel(dev);
				if (localConnectChannel != null) {
					this.manager.channels.remove(localConnectChannel);
					localConnectChannel.release();
				}
			}
			this.manager.reconnect(dev);
		}
	}

	@Override
	public final void onDeviceUpdated(DeviceEntity dev) {
		
	}
}
