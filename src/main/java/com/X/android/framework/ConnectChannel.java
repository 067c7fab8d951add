/*
 * Wraps a native connection to one device and reports its events back as Java callbacks. The
 * constructor binds mEventHandler to the current thread's Looper, or to the main Looper when the
 * thread has none, then runs native_init and native_setup(this). postEventFromNative posts each
 * event as a Message to that handler, where ChannelHandler updates mStatus and calls the listener.
 * Calls go connect, then login. After a successful login HeartBeatRunnable sends HEART_BEAT_CMD
 * every HEART_BEAT_INTERVAL ms until release or until mStatus drops below STATUS_LOGIN.
 */
package com.X.android.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

//通信通道类
public class ConnectChannel
{
    /**
     * Message what codes posted by postEventFromNative and switched on in ChannelHandler.
     */
    static final int CONNECT_CHANNEL_NOTIFY_ID_CONNECTED = 1;
    static final int CONNECT_CHANNEL_NOTIFY_ID_CONNECT_FAILED = 2;
    static final int CONNECT_CHANNEL_NOTIFY_ID_DISCONNECTED = 3;
    static final int CONNECT_CHANNEL_NOTIFY_ID_LOGIN = 4;
    private static final int CONNECT_CHANNEL_NOTIFY_ID_NONE = 0;
    static final int CONNECT_CHANNEL_NOTIFY_ID_QUERY_ACK = 5;
    static final int CONNECT_CHANNEL_NOTIFY_ID_SERVER_VERSION_CHECK = 6;
    private static final int CONNECT_ERROR = -36;
    /**
     * Milliseconds between heartbeats, used both for the first post after login and for each
     * repost.
     */
    static final int HEART_BEAT_INTERVAL = 5000;
    static final String HEART_BEAT_CMD = "Heartbeat:\n";
    public static final int MAX_RECONNECTCOUNT = 1;
    public static final int STATUS_CONNECTED = 2;
    public static final int STATUS_DISCONNECT = 1;
    public static final int STATUS_GRAFFITI = 4;
    /**
     * STATUS_LOGIN and STATUS_PLAYING share the value 3, so comparisons on mStatus cannot tell
     * them apart, and HeartBeatRunnable's at-least-3 check also passes for STATUS_GRAFFITI.
     */
    public static final int STATUS_LOGIN = 3;
    public static final int STATUS_PLAYING = 3;
    private static final String TAG = "ConnectChannel";
    ConnectChannelListener mConnectChannelListener;
    DeviceEntity mDevice;
    private ChannelHandler mEventHandler;
    private int mNativeContext;
    private boolean mReconnecting;
    /**
     * Written by ChannelHandler and read by HeartBeatRunnable; it starts at 0, below every STATUS_
     * constant.
     */
    int mStatus;
    /**
     * Set by release() before native_release so the next heartbeat run stops instead of sending.
     */
    boolean mIsReleased;
    final Runnable mHeartBeatRunnable;
    final Handler mHeartBeatHandler;
    
    static {
        System.loadLibrary("xframework");
    }
    
    public ConnectChannel() {
        this.mReconnecting = false;
        this.mIsReleased = false;
        this.mHeartBeatRunnable = new HeartBeatRunnable(this);
        // Bound to the Looper of the thread running the constructor, so heartbeats are sent from
        // that thread.
        this.mHeartBeatHandler = new Handler();
        Log.d(TAG, "Id:" + android.os.Process.myTid());
        final Looper myLooper = Looper.myLooper();
        if (myLooper != null) {
            this.mEventHandler = new ChannelHandler(this, myLooper);
        }
        else {
            final Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null) {
                this.mEventHandler = new ChannelHandler(this, mainLooper);
            }
            else {
                this.mEventHandler = null;
            }
        }
        // native_init runs before native_setup receives this object.
        this.native_init();
        this.native_setup(this);
    }
    
    private static void postEventFromNative(final Object o, final int what, final int arg1, final int arg2, final Object obj) {
        final ConnectChannel connectChannel = (ConnectChannel)o;
        if (connectChannel != null && connectChannel.mEventHandler != null) {
            // Posting rather than calling directly moves every event onto mEventHandler's looper
            // thread; with no handler the event is dropped.
            connectChannel.mEventHandler.sendMessage(connectChannel.mEventHandler.obtainMessage(what, arg1, arg2, obj));
        }
    }
    
    private native void native_connect(final DeviceEntity p0);
    
    private native void native_init();
    
    private native void native_login(final String p0);
    
    private native void native_release();
    
    private native void native_sendMsg(final String p0);
    
    private native void native_setup(final Object p0);
    
    public void connect(final DeviceEntity mDevice) {
        // Stores a copy, so later changes to the caller's DeviceEntity do not reach mDevice.
        this.mDevice = new DeviceEntity(mDevice);
        this.native_connect(this.mDevice);
    }
    
    public native void disconnect();
    
    public DeviceEntity getDeviceEntity() {
        return this.mDevice;
    }
    
    boolean getReconnectFlag() {
        return this.mReconnecting;
    }
    
    int getStatus() {
        return this.mStatus;
    }
    
    public void login(final String password) {
        // mDevice is set only by connect, so calling login first throws NullPointerException.
        this.mDevice.setPassword(password);
        this.native_login(password);
    }
    
    public void release() {
        this.mIsReleased = true;
        this.native_release();
    }
    
    public void sendMsg(final String s) {
        this.native_sendMsg(s);
    }
    
    public void setConnectChannelListener(final ConnectChannelListener mConnectChannelListener) {
        this.mConnectChannelListener = mConnectChannelListener;
    }
    
    void setReconnectFlag(final boolean mReconnecting) {
        this.mReconnecting = mReconnecting;
    }
    
    void setStatus(final int mStatus) {
        this.mStatus = mStatus;
    }
}
