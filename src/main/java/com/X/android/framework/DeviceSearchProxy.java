/*
 * Wraps a native device search and posts its events as Messages to a DeviceSearchHandler. That
 * handler runs on the current thread's Looper, or on the main Looper when there is none. Found
 * devices are remembered in mDeviceList, and a device equal to one already stored, by host and id,
 * is neither stored again nor posted. The list is guarded by CRITICAL, a lock shared by every
 * instance.
 */
package com.X.android.framework;

import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DeviceSearchProxy
{
    static final int DEVICE_SEARCH_NOTIFY_ID_CANCELED = 5;
    static final int DEVICE_SEARCH_NOTIFY_ID_NEW_DEVICE_FOUND = 4;
    private static final int DEVICE_SEARCH_NOTIFY_ID_NONE = 0;
    static final int DEVICE_SEARCH_NOTIFY_ID_SEARCH_COMPLETED = 3;
    static final int DEVICE_SEARCH_NOTIFY_ID_SEARCH_FAILED = 2;
    static final int DEVICE_SEARCH_NOTIFY_ID_SEARCH_STARTED = 1;
    /**
     * Static, so list operations on different proxies also wait on each other.
     */
    private static final Object CRITICAL;
    private static final String TAG = "DeviceSearchProxy";
    DeviceSearchListener mDeviceSearchListener;
    private DeviceSearchHandler mEventHandler;
    private List mDeviceList;
    private int mNativeContext;
    
    static {
        System.loadLibrary("xframework");
        CRITICAL = new Object();
    }
    
    /**
     * Both strings go straight to native_setup, which runs after native_init.
     */
    public DeviceSearchProxy(final String s, final String s2) {
        this.mDeviceList = new ArrayList();
        final Looper myLooper = Looper.myLooper();
        if (myLooper != null) {
            this.mEventHandler = new DeviceSearchHandler(this, myLooper);
        }
        else {
            final Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null) {
                this.mEventHandler = new DeviceSearchHandler(this, mainLooper);
            }
            else {
                this.mEventHandler = null;
            }
        }
        this.native_init();
        this.native_setup(this, s, s2);
    }
    
    private native void native_init();
    
    private native void native_release();
    
    private native void native_setup(final Object p0, final String p1, final String p2);
    
    /**
     * Every event is posted as a Message to mEventHandler; with no handler it is dropped, and a
     * duplicate new-device event returns before the post.
     */
    private static void postEventFromNative(final Object o, final int what, final int arg1, final int arg2, final Object obj) {
        final DeviceSearchProxy deviceSearchProxy = (DeviceSearchProxy)o;
        if (deviceSearchProxy != null && deviceSearchProxy.mEventHandler != null) {
            final Message obtainMessage = deviceSearchProxy.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            // Here obj must be a DeviceEntity.
            if (obtainMessage.what == DEVICE_SEARCH_NOTIFY_ID_NEW_DEVICE_FOUND) {
                synchronized (CRITICAL) {
                    Log.d(TAG, "Host:" + ((DeviceEntity)obj).getHost() + " Porxy:" + deviceSearchProxy);
                    // contains uses DeviceEntity.equals, so a second report with the same host and
                    // id is dropped even if other fields differ, until clearDeviceEntityList
                    // empties the list.
                    if (deviceSearchProxy.mDeviceList.contains(obj)) {
                        return;
                    }
                    else {
                        ((DeviceEntity)obj).setNetWorkType(DeviceEntity.DEVICE_TYPE_WIFI);
                        // The same object is stored and posted, so the message's receiver also
                        // sees network type WIFI.
                        deviceSearchProxy.mDeviceList.add(obj);
                    }
                }
            }
            deviceSearchProxy.mEventHandler.sendMessage(obtainMessage);
        }
    }
    
    public native void cancel();
    
    /**
     * After clearing, devices already found are stored and reported again.
     */
    public void clearDeviceEntityList() {
        synchronized (CRITICAL) {
            this.mDeviceList.clear();
        }
    }
    
    public List getDeviceEntityList() {
        synchronized (CRITICAL) {
            // Returns a shallow copy made under the lock, so callers can iterate it without
            // locking, though its DeviceEntity objects are shared with the list.
            return new ArrayList(this.mDeviceList);
        }
    }
    
    public native boolean isSearching();
    
    public void release() {
        this.native_release();
    }
    
    void setDeviceSearchListener(final DeviceSearchListener mDeviceSearchListener) {
        this.mDeviceSearchListener = mDeviceSearchListener;
    }
    
    public native void start();
}
