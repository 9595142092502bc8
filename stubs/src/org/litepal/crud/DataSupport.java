/*
 * Stand-in for LitePal's org.litepal.crud.DataSupport (LitePal 1.x, served by no registry), with only the
 * members this app calls. Each model class is a table named after the class, with the primary key "id" and
 * one column for each String, number or boolean field of the class; the table is made on first use. Rows
 * are kept in SQLite through Android's SQLiteDatabase, values always as parameters.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.litepal.LitePalApplication;

public class DataSupport {

	private static SQLiteDatabase db;
	private static Context dbContext;
	private static Set<String> tables = new HashSet<String>();

	public static <T> T findLast(Class<T> modelClass) {
		List<T> rows = find(modelClass, "id DESC", "1");
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Every row, in the order they were saved. */
	public static <T> List<T> findAll(Class<T> modelClass) {
		return find(modelClass, "id", null);
	}

	private static <T> List<T> find(Class<T> modelClass, String orderBy, String limit) {
		Cursor c = database(modelClass).query(modelClass.getSimpleName(), null, null, null, null,
				null, orderBy, limit);
		List<T> rows = new ArrayList<T>();
		try {
			Constructor<T> constructor = modelClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (c.moveToNext()) {
				T model = constructor.newInstance();
				for (Field f : columns(modelClass)) {
					int i = c.getColumnIndexOrThrow(f.getName());
					Class<?> t = f.getType();
					if (c.isNull(i)) {
						continue;
					} else if (t == String.class) {
						f.set(model, c.getString(i));
					} else if (t == int.class || t == Integer.class) {
						f.set(model, c.getInt(i));
					} else if (t == long.class || t == Long.class) {
						f.set(model, c.getLong(i));
					} else if (t == short.class || t == Short.class) {
						f.set(model, c.getShort(i));
					} else if (t == float.class || t == Float.class) {
						f.set(model, c.getFloat(i));
					} else if (t == double.class || t == Double.class) {
						f.set(model, c.getDouble(i));
					} else {
						f.set(model, c.getInt(i) != 0);
					}
				}
				setId(model, c.getLong(c.getColumnIndexOrThrow("id")));
				rows.add(model);
			}
			return rows;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
	}

	public static int count(Class<?> modelClass) {
		return (int) DatabaseUtils.queryNumEntries(database(modelClass),
				modelClass.getSimpleName());
	}

	/**
	 * conditions: a where clause with ? marks, then one value for each mark; none deletes every row.
	 */
	public static int deleteAll(Class<?> modelClass, String... conditions) {
		String where = conditions.length > 0 ? conditions[0] : null;
		String[] args = new String[Math.max(0, conditions.length - 1)];
		System.arraycopy(conditions, conditions.length - args.length, args, 0, args.length);
		return database(modelClass).delete(modelClass.getSimpleName(), where, args);
	}

	/**
	 * Always inserts a new row, even for a model saved before, whereas LitePal's save updates the
	 * row of a model it has already saved.
	 */
	public boolean save() {
		long id = database(getClass()).insert(getClass().getSimpleName(), null, values());
		if (id == -1) {
			return false;
		}
		setId(this, id);
		return true;
	}

	/**
	 * Writes every column, including nulls and zeros, whereas LitePal's update skips fields that
	 * hold their default value unless setToDefault named them.
	 */
	public int update(long id) {
		return database(getClass()).update(getClass().getSimpleName(), values(), "id = ?",
				new String[] { String.valueOf(id) });
	}

	private ContentValues values() {
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(getClass())) {
				Object v = f.get(this);
				if (v == null) {
					values.putNull(f.getName());
				} else if (v instanceof Boolean) {
					values.put(f.getName(), (Boolean) v ? 1 : 0);
				} else {
					values.put(f.getName(), v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return values;
	}

	/** The fields of the model stored as columns: String, numbers and booleans, not static or transient. */
	private static List<Field> columns(Class<?> modelClass) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> k = modelClass; k != DataSupport.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				int m = f.getModifiers();
				Class<?> t = f.getType();
				boolean stored = t == String.class || t == Boolean.class || t == boolean.class
						|| (t.isPrimitive() && t != char.class && t != byte.class)
						|| Number.class.isAssignableFrom(t);
				if (stored && !Modifier.isStatic(m) && !Modifier.isTransient(m)
						&& !f.getName().equalsIgnoreCase("id")) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	private static void setId(Object model, long id) {
		for (Class<?> k = model.getClass(); k != DataSupport.class; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField("id");
				f.setAccessible(true);
				if (f.getType() == int.class || f.getType() == Integer.class) {
					f.set(model, (int) id);
				} else {
					f.set(model, id);
				}
				return;
			} catch (NoSuchFieldException e) {
				// the id is declared further up, or not at all
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static synchronized SQLiteDatabase database(Class<?> modelClass) {
		Context context = LitePalApplication.getContext();
		if (db == null || dbContext != context) {
			// The database name is fixed here, and tables are made on first use with no upgrade
			// step, whereas LitePal takes the name and version from litepal.xml and creates or
			// upgrades its tables from the mapping listed there.
			db = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
			dbContext = context;
			tables.clear();
		}
		String table = modelClass.getSimpleName();
		if (tables.add(table)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
					.append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : columns(modelClass)) {
				Class<?> t = f.getType();
				String type = t == String.class ? "TEXT"
						: (t == float.class || t == double.class || t == Float.class || t == Double.class)
								? "REAL" : "INTEGER";
				sql.append(", ").append(f.getName()).append(' ').append(type);
			}
			db.execSQL(sql.append(')').toString());
		}
		return db;
	}
}
