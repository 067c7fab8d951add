/*
 * Stores and reads entity objects in SQLite through one EntityMapping per registered class, keyed
 * by the class's simple name. register adds mappings, and open obtains the writable database
 * through DbHelper, which creates tables for the mappings present at that moment. insert, update
 * and find then look up the mapping by the object's simple name and turn the object into
 * ContentValues or a WHERE clause. open must run before these three, because they call isOpen on
 * the database field directly. Caught SQL and mapping failures are printed and reported as -1 or
 * null.
 */
package com.X.android.minisdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.X.android.minisdk.callback.SimpleEntry;
import com.X.android.minisdk.database.mapping.EntityMapping;
import com.X.android.minisdk.database.mapping.MappingException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SqliteStore extends EntityDao {
	/**
	 * Maps simple class name to EntityMapping; DbHelper iterates its values to create and drop
	 * tables.
	 */
	Map accessors;
	String dbName;
	private Context context;
	private DbHelper helper;
	private SQLiteDatabase database;
	/**
	 * Schema version handed to DbHelper; the constructor fixes it at 1.
	 */
	int version;
	
	
	public SqliteStore(Context context, String dbName){
		accessors = new HashMap();
		this.context = context;
		this.dbName = dbName;
		version = 1;
		// Constructing the helper does not open the database; that happens in open.
		this.helper = new DbHelper(this, this.context);
		
	}
	
	/**
	 * Returns null for an unregistered name, and every caller treats null as a reason to skip the
	 * operation.
	 */
	private final EntityMapping lookupAccessor(String key){
		boolean hasKey = accessors.containsKey(key);
		EntityMapping mapping = null;
		
		if(hasKey){
			Object value = accessors.get(key);
			mapping = (EntityMapping)value;
		}
		
		return mapping;
		
	}
	
	
	// builds "col=? AND col=? ..." with its arguments from the entity's non-empty values
	private static Map.Entry buildWhereClause(EntityMapping mapping, Object entity) throws ClassNotFoundException {
        // For values {name="a", age="3"} the loop yields "name=? AND age=? " with args ["a","3"].
        // The order follows ContentValues iteration, and each column and its argument are added in
        // the same pass, so they stay aligned.
        ContentValues values = mapping.toContentValues(entity);
        if(values.size() > 0) {
            String[] whereArgs = new String[values.size()];
            String empty = "";
            int start = 0;
            String whereClause = empty;
            int index = start;
            Iterator iterator = values.valueSet().iterator();
            while(iterator.hasNext()) {
                Object item = iterator.next();
                int nextIndex = index + 1;
                whereArgs[index] = ((Map.Entry)item).getValue().toString();
                StringBuilder sb = new StringBuilder(String.valueOf(whereClause));
                Object column = ((Map.Entry)item).getKey();
                whereClause = sb.append(((String)column)).append("=? ").toString();
                // AND is appended only while entries remain, so the clause ends with a space and
                // no trailing AND.
                if(nextIndex < values.size()) {
                    StringBuilder sb2 = new StringBuilder(String.valueOf(whereClause));
                    whereClause = sb2.append("AND ").toString();
                    index = nextIndex;
                }
                else {
                    index = nextIndex;
                }
            }

            return new SimpleEntry(whereClause, whereArgs);
        }

        // With no values both parts are null, which SQLiteDatabase treats as no selection,
        // matching every row of the table.
        return new SimpleEntry(null, null);
    }

	
	/**
	 * Returns null when the database is closed, the class is unregistered or an Exception is
	 * caught. Otherwise it returns a possibly empty list of entities built from the matching rows.
	 */
	private final List select(Object o){
		ArrayList<Object> list = null;
		SQLiteDatabase database = this.database;
		boolean isOpen = database.isOpen();
		
		boolean shouldReturnNull = false;
		if(!isOpen){
			
			shouldReturnNull = true;
		}
		EntityMapping mapping = null;
		
		if(!shouldReturnNull){
			
			Class clazz = o.getClass();
			String name = clazz.getSimpleName();
			mapping = this.lookupAccessor(name);
			if(mapping == null){
				shouldReturnNull = true;
			}
		}
		
		
		if(!shouldReturnNull){
			String tableName = mapping.tableName();
			Cursor cursor = null;
		
			try{
				
				Map.Entry where = buildWhereClause(mapping, o);
				String key = (String)where.getKey();
				String[] value = (String[])where.getValue();
				// The distinct flag drops duplicate rows; all columns are read, and the entity's
				// own values act as the filter.
				cursor = this.database.query(true, tableName, null, key, value, null, null, null, null);
				ArrayList<Object> rows = new ArrayList<Object>();
				
				if(cursor != null){
 					
					boolean first = cursor.moveToFirst();
					if(first){
						while(true){
							
							try{
								
 								Object v = mapping.fromCursor(cursor);
 								rows.add(v);
							
							} catch(InstantiationException e){
								e.printStackTrace();
							}
							
							
							boolean next = cursor.moveToNext();
							if(!next){
								break;
							}
							
						}
						
					}
					
				}
				
				
				if(cursor != null){
					cursor.close();
				}
				
				return rows;
				
			} catch(Exception e){
				e.printStackTrace();
				if(cursor != null){
					cursor.close();
				}
				
				return list;
				
			} catch(Throwable t){
				if(cursor != null){
					cursor.close();
				}
				throw t;
				
			}
			
	
		}
		
		
		return list;
	}
	
	/**
	 * Returns the new row id from insertOrThrow, or -1 when the database is closed, the class is
	 * unregistered, or conversion or SQL fails.
	 */
	@Override
	public final long insert(Object o){
		long result = -1;
		
		SQLiteDatabase db = database;
		boolean isOpen = db.isOpen();
		if(isOpen){
			
			Class clazz = o.getClass();
			String name = clazz.getSimpleName();
			EntityMapping mapping = this.lookupAccessor(name);
			if(mapping != null){
			
				String tableName = mapping.tableName();
				try{
					ContentValues contentValues = mapping.toContentValues(o);
					
					result = database.insertOrThrow(tableName, null, contentValues);
					
					
				} catch(SQLException e1){
					e1.printStackTrace();
					
				} catch(ClassNotFoundException e2){
					e2.printStackTrace();
				}
				
			}
			
			
		}
		
		return result;
	}


	/**
	 * Writes o's values into the rows matched by id's values and returns the affected row count,
	 * or -1. id must have the same runtime class as o. An id holding only key=5 gives WHERE "key=?
	 * " with ["5"], and an id with no values matches every row.
	 */
	@Override
	public final long update(Object o, Object id){
		long result = -1;
		SQLiteDatabase db = database;
		
		boolean isOpen = db.isOpen();
		
		boolean result_assessed = false;
		if(isOpen){
			
			Class class1 = o.getClass();
			Class class2 = id.getClass();
			if(class1 != class2){
				result_assessed = true;
			}
		} else {
			
			result_assessed = true;
		}
		
		EntityMapping accessor = null;
		
		if(!result_assessed){
			
			Class class_1 = o.getClass();
			String name_1 = class_1.getSimpleName();
			accessor = this.lookupAccessor(name_1);
			if(accessor == null){
				
				result_assessed = true;
			}
		}
		

		
		if(!result_assessed){
			String table_name = accessor.tableName();
			try{
				
				Map.Entry where = buildWhereClause(accessor, id);
				
				String where_str = (String) where.getKey();
				String[] where_args = (String[])where.getValue();
				
				ContentValues values = accessor.toContentValues(o);
				
				result = database.update(table_name, values, where_str, where_args);
			
				
			} catch(Exception e){
				e.printStackTrace();
				
			}

		}
		
		
		return result;
		
	}
	
	/**
	 * Returns the first element from select, or null when select gave null or an empty list;
	 * further matches are dropped.
	 */
	@Override
	public final Object find(Object o){
		Object result = null;
		
		List found = this.select(o);
		
		if(found != null){
			
			if(found.size() > 0){
				result = found.get(0);
			}
		}
		return result;
	}
	
	
	/**
	 * getWritableDatabase creates the file if needed and runs DbHelper's onCreate or onOpen, so
	 * classes must be registered before this call to get their tables.
	 */
	public final void open(){
		database = null;
		this.database = this.helper.getWritableDatabase();
		
	}
	
	/**
	 * Builds an EntityMapping for the class and stores it under its simple name. Returns false
	 * when clazz is already among the map's values or when a MappingException is thrown.
	 */
	public final boolean register(Class clazz){
		boolean result = false;
		if(!accessors.containsValue(clazz)){
			
			try{
			
				EntityMapping accessor = new EntityMapping(clazz);
				accessors.put(clazz.getSimpleName(), accessor);
				result = true;
				
			} catch (MappingException e){
				e.printStackTrace();
				
			}
			
		}
		
		return result;
	}

}
