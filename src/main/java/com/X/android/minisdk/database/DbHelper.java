/*
 * Creates and opens the SQLite database described by a SqliteStore, taking its name and version
 * from the store and its tables from the EntityMapping values in the store's accessors map.
 * onCreate runs each mapping's create statement. onOpen runs onCreate again on every open, so
 * classes registered before open are covered even when the database file already exists. onUpgrade
 * only drops the registered tables; SQLiteOpenHelper calls onOpen afterwards, which creates them
 * again empty. A failing statement is printed and ends the loop for the remaining mappings.
 */
package com.X.android.minisdk.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.X.android.minisdk.database.mapping.EntityMapping;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class DbHelper extends SQLiteOpenHelper {

	final SqliteStore store;
	
 	
	public DbHelper(SqliteStore store, Context context){
		// Reads store.dbName and store.version, so the store must set both before it constructs
		// the helper, as its constructor does.
		super(context, store.dbName, null, store.version);
		this.store = store;
		
		
	}
	
	

	@Override
	public final void onCreate(SQLiteDatabase db){
		try {
			
			Set entry_set = store.accessors.entrySet();
			Iterator iterator = entry_set.iterator();
			
			while(iterator.hasNext()){
				Map.Entry entry = (Map.Entry)iterator.next();
				EntityMapping mapping = (EntityMapping)entry.getValue();
				
				
				db.execSQL(mapping.createTableSql());
			}
			
			
			

		} catch(SQLException e1){
			e1.printStackTrace();
			
		} catch (Exception e2){
			e2.printStackTrace();
		}

	}
	
	@Override
	public final void onOpen(SQLiteDatabase db){
		super.onOpen(db);
		onCreate(db);
		
	}
	
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		try {
			
			Set entry_set = store.accessors.entrySet();
			Iterator iterator = entry_set.iterator();
			
			while(iterator.hasNext()){
				Map.Entry entry = (Map.Entry)iterator.next();
				EntityMapping mapping = (EntityMapping)entry.getValue();
				
				StringBuilder sb = new StringBuilder();
				sb.append("DROP TABLE IF EXISTS ");
				sb.append(mapping.tableName());
				
				db.execSQL(sb.toString());
			}
			

		} catch(SQLException e1){
			e1.printStackTrace();
			
		} catch (Exception e2){
			e2.printStackTrace();
		}
		
	}
	
	
}
