/*
 * Client side of the connection channel: calls go straight to the bound core service interface,
 * while outcomes come back as broadcasts that registerListener subscribes to and dispatch turns
 * into ConnectChannelListener callbacks. Every remote call catches RemoteException and prints it,
 * then returns nothing or a fixed fallback value. The service field is filled only after the
 * binding connects, and register binds only when the listener also implements ServiceListener, so
 * such a registration has to come before any remote call.
 */
package com.X.android.framework.core.client;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.util.Log;

import com.X.android.framework.ConnectChannelListener;
import com.X.android.framework.DeviceEntity;

public final class ConnectChannelClient extends DeviceClientBase {
	  private String tag = "ConnectChannelClient";
	  
	  public ConnectChannelClient(Context paramContext)
	  {
	    super(paramContext);
	  }

	  /**
	   * Sends the message through service.sendMessage. A RemoteException is only printed, so the
	   * caller gets no sign that sending failed.
	   */
	  public final void sendMessage(DeviceEntity paramDeviceEntity, String paramString)
	  {
	    try
	    {
	      this.service.sendMessage(paramDeviceEntity, paramString);
	      return;
	    }
	    catch (RemoteException localRemoteException)
	    {
	      localRemoteException.printStackTrace();
	    }
	  }

	  /**
	   * The outcome is not returned here; it arrives later as a connected or connect-failed
	   * broadcast that dispatch handles.
	   */
	  public final void connect(DeviceEntity paramDeviceEntity)
	  {
	    try
	    {
	      this.service.connect(paramDeviceEntity);
	      return;
	    }
	    catch (RemoteException localRemoteException)
	    {
	      localRemoteException.printStackTrace();
	    }
	  }

	  /**
	   * The result is reported later through the disconnected broadcast.
	   */
	  public final void disconnect(DeviceEntity paramDeviceEntity)
	  {
	    try
	    {
	      this.service.disconnect(paramDeviceEntity);
	      return;
	    }
	    catch (RemoteException localRemoteException)
	    {
	      localRemoteException.printStackTrace();
	    }
	  }

	  /**
	   * The answer arrives as the login broadcast, whose error id extra dispatch passes to
	   * onLoggedIn.
	   */
	  public final void login(DeviceEntity paramDeviceEntity, String paramString)
	  {
	    try
	    {
	      this.service.login(paramDeviceEntity, paramString);
	      return;
	    }
	    catch (RemoteException localRemoteException)
	    {
	      localRemoteException.printStackTrace();
	    }
	  }

	  @Override
	  final void dispatch(Object paramObject, Intent paramIntent)
	  {
	    // The receiver's filter admits only intents whose action is one of the registered ones, so
	    // the action is not null here.
	    String str = paramIntent.getAction();
	    ConnectChannelListener localConnectChannelListener = (ConnectChannelListener)paramObject;
	    // The entity is parsed before the action is checked, so every callback gets one built from
	    // the same extras.
	    DeviceEntity localDeviceEntity = DeviceEntity.createFromBundle(paramIntent.getExtras());
	    Log.d(this.tag, "Device :" + str);
	    // The first three checks are separate ifs and the last three form one else-if chain, but
	    // an action equals at most one string, so at most one callback runs per broadcast.
	    if (str.equals("com.X.android.framework.connect_channel_connected"))
	      localConnectChannelListener.onConnected(localDeviceEntity);
	    
	    if (str.equals("com.X.android.framework.connect_channel_connectfailed"))
	      localConnectChannelListener.onConnectFailed(localDeviceEntity);
	    
	    if (str.equals("com.X.android.framework.connect_channel_disconnected"))
	      localConnectChannelListener.onDisconnected(localDeviceEntity);
	    if (str.equals("com.X.android.framework.connect_channel_login")) {
	    	Log.d(this.tag, "Device Login");
	      // A missing error id extra is passed on as -1, here and for the server version check.
	      localConnectChannelListener.onLoggedIn(localDeviceEntity, paramIntent.getIntExtra("com.X.android.framework.common_error_id", -1));
	    } else if (str.equals("com.X.android.framework.connect_channel_is_reconnecting")) {
	        localConnectChannelListener.onDeviceUpdated(localDeviceEntity);
	     } else if (str.equals("com.X.android.framework.server_version_check")) {
	     	localConnectChannelListener.onServerVersionChecked(localDeviceEntity, paramIntent.getIntExtra("com.X.android.framework.common_error_id", -1));
	    }
	  }

	  public final int getDeviceStatus(DeviceEntity paramDeviceEntity)
	  {
	    try
	    {
	      return this.service.getDeviceState(paramDeviceEntity);
	    }
	    catch (RemoteException localRemoteException)
	    {
	      localRemoteException.printStackTrace();
	    }
	    // Returns 1 when the remote call fails.
	    return 1;
	  }

	  /**
	   * This is the service's reconnecting count. It is 0 when the call fails.
	   */
	  public final int getReconnectingCount()
	  {
	    try
	    {
	      return this.service.getReconnectingCount();
	    }
	    catch (RemoteException localRemoteException)
	    {
	      localRemoteException.printStackTrace();
	    }
	    return 0;
	  }

	  /**
	   * This is the service's online count. It is 0 when the call fails.
	   */
	  public final int getOnlineCount()
	  {
	    try
	    {
	      return this.service.getOnlineCount();
	    }
	    catch (RemoteException localRemoteException)
	    {
	      localRemoteException.printStackTrace();
	    }
	    return 0;
	  }

	  public final void updateStatus(DeviceEntity paramDeviceEntity, int paramInt)
	  {
	    try
	    {
	      this.service.updateStatus(paramDeviceEntity, paramInt);
	      return;
	    }
	    catch (RemoteException localRemoteException)
	    {
	      localRemoteException.printStackTrace();
	    }
	  }

	  /**
	   * Subscribes to exactly the six actions that dispatch checks; an action added to one list
	   * but not the other is either never received or received and ignored.
	   */
	  public final void registerListener(Object paramObject)
	  {
	    IntentFilter localIntentFilter = new IntentFilter();
	    localIntentFilter.addAction("com.X.android.framework.connect_channel_connected");
	    localIntentFilter.addAction("com.X.android.framework.connect_channel_connectfailed");
	    localIntentFilter.addAction("com.X.android.framework.connect_channel_disconnected");
	    localIntentFilter.addAction("com.X.android.framework.connect_channel_login");
	    localIntentFilter.addAction("com.X.android.framework.connect_channel_is_reconnecting");
	    localIntentFilter.addAction("com.X.android.framework.server_version_check");
	    super.register(paramObject, localIntentFilter);
	  }

	  public final void disconnectAll()
	  {
	    try
	    {
	      this.service.disconnectAll();
	      return;
	    }
	    catch (RemoteException localRemoteException)
	    {
	      localRemoteException.printStackTrace();
	    }
	  }
	}
