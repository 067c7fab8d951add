/*
 * Runs ConnectChannel's native notifications on the Looper chosen in ConnectChannel's constructor.
 * Each message's what code becomes a change of the channel's mStatus and a call on its listener. A
 * successful login also starts the heartbeat chain through HeartBeatRunnable. When no listener is
 * set, messages are dropped whole, so mStatus is not updated and no heartbeat starts.
 */
package com.X.android.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

//回调信息处理
final class ChannelHandler extends Handler
{
    final ConnectChannel channel;
    
    public ChannelHandler(final ConnectChannel channel, final Looper looper) {
        super(looper);
        this.channel = channel;
    }
    
    @Override
    public final void handleMessage(final Message message) {
        // The status updates sit inside this check too, so the listener has to be set before
        // connecting if mStatus is to track the connection.
        if (this.channel.mConnectChannelListener != null) {
            switch (message.what) {
                case ConnectChannel.CONNECT_CHANNEL_NOTIFY_ID_CONNECTED: {
                    channel.mStatus = ConnectChannel.STATUS_CONNECTED;
                    this.channel.mConnectChannelListener.onConnected(this.channel.mDevice);
                    break;
                }
                case ConnectChannel.CONNECT_CHANNEL_NOTIFY_ID_CONNECT_FAILED: {
                    channel.mStatus = ConnectChannel.STATUS_DISCONNECT;
                    this.channel.mConnectChannelListener.onConnectFailed(this.channel.mDevice);
                    break;
                }
                case ConnectChannel.CONNECT_CHANNEL_NOTIFY_ID_DISCONNECTED: {
                    channel.mStatus = ConnectChannel.STATUS_DISCONNECT;
                    this.channel.mConnectChannelListener.onDisconnected(this.channel.mDevice);
                    break;
                }
                case ConnectChannel.CONNECT_CHANNEL_NOTIFY_ID_LOGIN: {
                    // The listener hears the login result before mStatus changes, so inside
                    // onLoggedIn getStatus still reports the earlier state.
                    this.channel.mConnectChannelListener.onLoggedIn(this.channel.mDevice, message.arg1);
                    // An arg1 of 0 is the only value that moves the channel to STATUS_LOGIN; any
                    // other value is passed on and leaves mStatus as it was.
                    if (message.arg1 == 0) {
                        channel.mStatus = ConnectChannel.STATUS_LOGIN;
                        // The first heartbeat fires 5000 ms after login; HeartBeatRunnable reposts
                        // itself from then on.
                        channel.mHeartBeatHandler.postDelayed(this.channel.mHeartBeatRunnable, ConnectChannel.HEART_BEAT_INTERVAL);
                    }
                    break;
                }
                case ConnectChannel.CONNECT_CHANNEL_NOTIFY_ID_QUERY_ACK: {
                    // obj has to be a QueryResultEntity here or the cast throws
                    // ClassCastException.
                    this.channel.mConnectChannelListener.onQueryResult(this.channel.mDevice, (QueryResultEntity)message.obj);
                    break;
                }
                case ConnectChannel.CONNECT_CHANNEL_NOTIFY_ID_SERVER_VERSION_CHECK: {
                    this.channel.mConnectChannelListener.onServerVersionChecked(this.channel.mDevice, message.arg1);
                    break;
                }
                // Unknown codes, including 0, are ignored.
                default: {
                    break;
                }
            }
        }
    }
}
