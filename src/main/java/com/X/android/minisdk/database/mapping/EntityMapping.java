/*
 * Reads an entity class once by reflection and then serves three jobs from the same field list:
 * the CREATE TABLE statement, ContentValues for writing, and new entities from cursor rows.
 * Because all three walk one list, column names and types always agree with each other. A class is
 * rejected up front with MappingException; a wrong entity or a reflection failure later surfaces
 * as ClassNotFoundException or InstantiationException.
 */
package com.X.android.minisdk.database.mapping;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps one entity class to a table named after its simple name. Each instance field becomes a
 * column of the same name: String as TEXT, Long as INTEGER. A field is boxed, so that null means
 * "not set" and an entity can serve as a query by example.
 */
public final class EntityMapping {
	private final Class entityClass;
	private final Constructor constructor;
	/**
	 * Filled once by the constructor in getDeclaredFields order, which Java does not fix; every
	 * method here walks this same list.
	 */
	private final List<Field> fields = new ArrayList<Field>();

	public EntityMapping(Class clazz) throws MappingException {
		entityClass = clazz;
		try {
			constructor = clazz.getDeclaredConstructor();
			// Made accessible so a private no-argument constructor also works for fromCursor.
			constructor.setAccessible(true);
		} catch (NoSuchMethodException e) {
			throw new MappingException(clazz.getName() + " has no constructor without arguments");
		}
		for (Field field : clazz.getDeclaredFields()) {
			// Static fields are skipped, so constants declared in an entity never become columns.
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			Class type = field.getType();
			// Any other type, primitive long included, rejects the whole class; a primitive could
			// not hold the null that means not set.
			if (type != String.class && type != Long.class) {
				throw new MappingException(clazz.getName() + "." + field.getName() + " has a type that cannot be stored");
			}
			// Accessible so private fields can be read in toContentValues and written in
			// fromCursor.
			field.setAccessible(true);
			fields.add(field);
		}
		// A class with only static fields would yield "CREATE TABLE IF NOT EXISTS Name ()", which
		// is not valid SQL, so it is refused here.
		if (fields.isEmpty()) {
			throw new MappingException(clazz.getName() + " has no field to store");
		}
	}

	public final String tableName() {
		// Only the simple name is used, so two entity classes with the same simple name in
		// different packages map to one table.
		return entityClass.getSimpleName();
	}

	public final String createTableSql() {
		// Example: a class Device with String name and Long time gives "CREATE TABLE IF NOT EXISTS
		// Device (name TEXT, time INTEGER)", with no key or constraints.
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName()).append(" (");
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			sb.append(i > 0 ? ", " : "").append(field.getName());
			// Only String and Long pass the constructor, so anything not String is a Long column.
			sb.append(field.getType() == String.class ? " TEXT" : " INTEGER");
		}
		return sb.append(")").toString();
	}

	/**
	 * Holds only the fields whose value is not null.
	 */
	public final ContentValues toContentValues(Object entity) throws ClassNotFoundException {
		// isInstance lets subclasses through; any other object, or null, throws.
		if (!entityClass.isInstance(entity)) {
			throw new ClassNotFoundException("not a " + entityClass.getName());
		}
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields) {
				Object value = field.get(entity);
				// A null field gets no key at all rather than a null value, so callers can tell
				// unset from set; a non-null non-String value can only be a Long here.
				if (value instanceof String) {
					values.put(field.getName(), (String) value);
				} else if (value != null) {
					values.put(field.getName(), (Long) value);
				}
			}
		} catch (IllegalAccessException e) {
			// The access failure is kept as the cause of the rethrown exception.
			throw new ClassNotFoundException(e.getMessage(), e);
		}
		return values;
	}

	/**
	 * A new entity filled from the cursor's current row; a column that is missing or null gives
	 * null.
	 */
	public final Object fromCursor(Cursor cursor) throws InstantiationException {
		try {
			// Every listed field is then overwritten, so a default from the constructor does not
			// survive a missing or null column.
			Object entity = constructor.newInstance();
			for (Field field : fields) {
				// getColumnIndex gives -1 for a column the cursor lacks, which the check below
				// turns into null.
				int column = cursor.getColumnIndex(field.getName());
				Object value = null;
				if (column >= 0 && !cursor.isNull(column)) {
					value = field.getType() == String.class ? (Object) cursor.getString(column) : (Object) cursor.getLong(column);
				}
				field.set(entity, value);
			}
			return entity;
		} catch (ReflectiveOperationException e) {
			InstantiationException error = new InstantiationException(e.toString());
			error.initCause(e);
			throw error;
		}
	}
}
