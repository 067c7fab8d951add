/*
 * Sends ConnectChannel.HEART_BEAT_CMD and reposts itself while the channel is unreleased and
 * mStatus is at least STATUS_LOGIN. Once that check fails, the chain stops until ChannelHandler
 * posts it after another successful login.
 */
package com.X.android.framework;

//心跳包处理任务，每5S发送一次心跳包
final class HeartBeatRunnable implements Runnable
{
    final ConnectChannel channel;
    
    HeartBeatRunnable(final ConnectChannel channel) {
        super();
        this.channel = channel;
    }
    
    @Override
    public final void run() {
        if (!this.channel.mIsReleased && this.channel.mStatus >= ConnectChannel.STATUS_LOGIN) {
            this.channel.sendMsg(ConnectChannel.HEART_BEAT_CMD);
            this.channel.mHeartBeatHandler.postDelayed(this.channel.mHeartBeatRunnable, ConnectChannel.HEART_BEAT_INTERVAL);
        }
    }
}
