/*
 * Declares the insert, update and find operations that SqliteStore implements.
 */
package com.X.android.minisdk.database;

public abstract class EntityDao {
	
	public EntityDao(){
	
	}
	
	public abstract long insert(Object o);
	
	public abstract long update(Object o, Object id);
	
	
	public abstract Object find(Object o);
	
}
