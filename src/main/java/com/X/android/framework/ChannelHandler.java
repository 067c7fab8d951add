package com.X.android.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

//回调信息处理
final class ChannelHandler extends Handler
{
    final ConnectChannel channel;
    
    /**
     * Runs native events on the looper ConnectChannel chose, so listener calls happen on that
     * thread.
     */
    public ChannelHandler(final ConnectChannel channel, final Looper looper) {
        super(looper);
        this.channel = channel;
    }
    
    @Override
    public final void handleMessage(final Message message) {
        // With no listener set, events are dropped entirely, including their status changes.
        if (this.channel.mConnectChannelListener != null) {
            switch (message.what) {
                case 1: {
                    // The status is updated before the listener runs, so a listener reading it
                    // sees the new state.
                    channel.mStatus = 2;
                    this.channel.mConnectChannelListener.onConnected(this.channel.mDevice);
                    break;
                }
                case 2: {
                    channel.mStatus = 1;
                    this.channel.mConnectChannelListener.onConnectFailed(this.channel.mDevice);
                    break;
                }
                case 3: {
                    channel.mStatus = 1;
                    this.channel.mConnectChannelListener.onDisconnected(this.channel.mDevice);
                    break;
                }
                case 4: {
                    this.channel.mConnectChannelListener.onLoggedIn(this.channel.mDevice, message.arg1);
                    // Only arg1 == 0 moves the status to 3 and schedules the first heartbeat 5 s
                    // later. Other values just reach the listener.
                    if (message.arg1 == 0) {
                        channel.mStatus = 3;
                        channel.mHeartBeatHandler.postDelayed(this.channel.mHeartBeatRunnable, 5000L);
                    }
                    break;
                }
                case 5: {
                    final QueryResultEntity obj = (QueryResultEntity)message.obj;
                    this.channel.mConnectChannelListener.onQueryResult(this.channel.mDevice, obj);
                    break;
                }
                case 6: {
                    this.channel.mConnectChannelListener.onServerVersionChecked(this.channel.mDevice, message.arg1);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
}
