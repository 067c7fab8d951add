package com.X.android.minisdk.rpc;

/**
 * Declares nothing; a handle can only be held or compared.
 */
public interface RpcHandle {
	
}
