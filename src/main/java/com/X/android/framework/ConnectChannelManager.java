/*
 * Keeps a list of connection channels, matched to devices by DeviceEntity.equals, and a list of
 * devices being reconnected. Callers open, log in, message and close channels by device; each
 * channel gets a ConnectChannelCallback that reports back into this manager and broadcasts
 * results. Access to both lists runs under the static LOCK, shared with the callbacks. Status
 * thresholds decide use: STATUS_CONNECTED or above to send or to block a second connect,
 * STATUS_LOGIN or above to count as online.
 */
package com.X.android.framework;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class ConnectChannelManager {
	Context context;
	static Object LOCK = new Object();
	int loginOkCode = -5;
	List reconnectingEntities = new ArrayList();
	List channels = new ArrayList();

	public ConnectChannelManager(Context paramContext) {	
		this.context = paramContext;
	}

	/**
	 * Returns the first channel whose device equals the given one, or null; it takes no lock
	 * itself, so callers must hold LOCK.
	 */
	final ConnectChannel findChannel(DeviceEntity paramDeviceEntity) {
		ConnectChannel localConnectChannel = null;
		for (int i = 0; i < this.channels.size(); ++i) {
			if (!(((ConnectChannel)this.channels.get(i)).getDeviceEntity().equals(paramDeviceEntity)))
				continue;
			localConnectChannel = (ConnectChannel)this.channels.get(i);
			break;
		}
		return localConnectChannel;
	}

	/**
	 * Copies the device of every channel, whatever its status, into a new list that callers can
	 * iterate without the lock.
	 */
	public final List getConnectedDevices() {
		ArrayList localArrayList = new ArrayList();
		synchronized (LOCK) {
			for (int i = 0; i < this.channels.size(); ++i) {
				localArrayList.add(((ConnectChannel)this.channels.get(i)).getDeviceEntity());
			}
		}
		return localArrayList;
	}

	public final void connect(DeviceEntity paramDeviceEntity) {
		// A device on the reconnect list is ignored without a log, since reconnect already made a
		// channel for it.
		if (!(isReconnecting(paramDeviceEntity))) {
			boolean bool = false;
			synchronized (LOCK) {
				for (int i = 0; i < this.channels.size(); ++i) {
					if (((ConnectChannel)this.channels.get(i)).getDeviceEntity().equals(paramDeviceEntity)) {
						// Only an existing channel with status 2 or above blocks a new one. One below
						// that leaves the list and is released, and its pending events are dropped.
						bool = ((ConnectChannel)this.channels.get(i)).getStatus() >= ConnectChannel.STATUS_CONNECTED;
						if (!(bool)) {
							ConnectChannel oldChannel = (ConnectChannel)this.channels.remove(i);
							oldChannel.setConnectChannelListener(null);
							oldChannel.release();
						}
						break;
					}
				}
				if (!(bool)) {
					// Example: a device whose old channel sits below STATUS_CONNECTED has that
					// channel released above and gets this one in its place.
					ConnectChannel localConnectChannel = new ConnectChannel();
					this.channels.add(localConnectChannel);
					localConnectChannel.connect(paramDeviceEntity);
					localConnectChannel.setConnectChannelListener(new ConnectChannelCallback(this));
				} else
					Log.e("ConnectChannelManager", "device:" + paramDeviceEntity.getHost() + ":" + paramDeviceEntity.getPort() + " already connected");
			}
		}
	}

	public final void updateStatus(DeviceEntity paramDeviceEntity, int paramInt) {
		synchronized (LOCK) {
			ConnectChannel localConnectChannel = findChannel(paramDeviceEntity);
			if (localConnectChannel != null)
				localConnectChannel.setStatus(paramInt);		
		}
	}

	public final void sendMessage(DeviceEntity dev, String cmd) {
		synchronized (LOCK) {
			ConnectChannel localConnectChannel = findChannel(dev);
			// Below STATUS_CONNECTED the command is dropped and the device is logged as not
			// connected.
			if ((localConnectChannel == null) || (localConnectChannel.getStatus() < ConnectChannel.STATUS_CONNECTED)) {
				Log.e("ConnectChannelManager", "device:" + dev.getHost() + ":" + dev.getPort() + " is not connected");
			} else
				localConnectChannel.sendMsg(cmd);	
		}
	}

	/**
	 * Disconnects and releases each channel, then empties the list; the reconnect list is left as
	 * it is.
	 */
	public final void disconnectAll() {
		synchronized (LOCK) {
			for (int i = 0; i < this.channels.size(); ++i) {
				((ConnectChannel)this.channels.get(i)).disconnect();
				((ConnectChannel)this.channels.get(i)).release();
			}
			this.channels.clear();	
		}
	}

	public final void disconnect(DeviceEntity dev) {
		synchronized (LOCK) {
			ConnectChannel localConnectChannel = findChannel(dev);
			if (localConnectChannel != null) {
				this.channels.remove(localConnectChannel);
				localConnectChannel.disconnect();
				localConnectChannel.release();
			} else {
				Log.e("ConnectChannelManager", "device:" + dev.getHost() + ":" + dev.getPort() + " is not connected");
			}
		}
	}

	public final void login(DeviceEntity dev, String user) {
		synchronized (LOCK) {
			ConnectChannel localConnectChannel = findChannel(dev);
			if (localConnectChannel != null)
				localConnectChannel.login(user);
		}
	}

	public final int getReconnectingCount() {
		synchronized (LOCK) {
			return this.reconnectingEntities.size();		
		}
	}

	public final int getStatus(DeviceEntity dev) {
		synchronized (LOCK) {
			ConnectChannel localConnectChannel = findChannel(dev);
			if (localConnectChannel != null)
				return localConnectChannel.getStatus();
		}
		return ConnectChannel.STATUS_DISCONNECT;
	}

	/**
	 * Like disconnectAll but removes channels one at a time; the reconnect list is kept.
	 */
	public final void releaseAll() {
		synchronized (LOCK) {
			for (int i = 0; i < this.channels.size(); ++i) {
				ConnectChannel localConnectChannel = (ConnectChannel)this.channels.get(i);
				this.channels.remove(localConnectChannel);
				// the removed slot is taken by the next channel
				--i;
				localConnectChannel.disconnect();
				localConnectChannel.release();
			}
		}
	}

	public final boolean isReconnecting(DeviceEntity dev) {
		synchronized (LOCK) {
			return this.reconnectingEntities.contains(dev);
		}
	}

	/**
	 * Example: with two channels at STATUS_LOGIN and one below it, this returns 2.
	 */
	public final int getOnlineCount() {
		synchronized (LOCK) {
			int i = 0;
			for (int j = 0; j < this.channels.size(); ++j) {
				if (((ConnectChannel)this.channels.get(j)).getStatus() >= ConnectChannel.STATUS_LOGIN) {	
					i++;
				}			
			}
			return i;		
		}
	}
	
	/**
	 * Marks the device as reconnecting, broadcasts that, and opens a fresh channel flagged as a
	 * reconnect; ConnectChannelCallback takes the device off the reconnect list again when that
	 * channel connects, fails or drops.
	 */
	public final void reconnect(DeviceEntity dev) {
		synchronized (LOCK) {
			Log.d("ConnectChannelManager", "tryReConnect");
			this.reconnectingEntities.add(dev);
			Intent localIntent = new Intent("com.X.android.framework.connect_channel_is_reconnecting");
			localIntent.putExtras(dev.extractBundle());
			this.context.sendBroadcast(localIntent);

			ConnectChannel localConnectChannel = new ConnectChannel();
			localConnectChannel.setReconnectFlag(true);
			this.channels.add(localConnectChannel);
			localConnectChannel.connect(dev);
			localConnectChannel.setConnectChannelListener(new ConnectChannelCallback(this));		
		}
	}
}
