/*
 * Maps between database rows and plain Java objects by reflection. Each declared field is paired
 * with a column of the same name and with its public setter or getter. mapperData reads a Cursor
 * row into a new instance, and getDataValues turns an object into ContentValues for writing.
 * Fields without a matching accessor or column are skipped silently.
 */
package com.zallevan.offcieautomation.util;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * ContentValue Utility
 */
public class ContentValueUtil {
	/**
	 * Maping database row (Cursor to Java Object)
	 * 
	 * @param dataType
	 * @param cursor
	 * @return the mapped object, or null if it cannot be instantiated
	 */
	public static Object mapperData(Class<?> dataType, Cursor cursor) {
		Object object = null;
		try {
			// The type needs an accessible no-argument constructor; without one, the method
			// returns null before reading any column.
			object = dataType.newInstance();
		} catch (InstantiationException e1) {
			e1.printStackTrace();
			return null;
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
			return null;
		}
		Field[] fields = dataType.getDeclaredFields();

		for (Field field : fields) {
			try {
				String name = field.getName();

				// Example: a field userName needs a public setUserName that takes exactly the
				// field's type, and its value is read from the column userName.
				String setMethodName = "set"
						+ name.substring(0, 1).toUpperCase(Locale.US)
						+ name.substring(1);
				Class<?> fieldType = field.getType();
				Method setMethod = dataType.getMethod(setMethodName, fieldType);
				int index = cursor.getColumnIndex(name);
				// getColumnIndex returns -1 for an absent column, so the field keeps its default
				// value.
				if (index > -1) {
					if (fieldType == String.class) {
						String attribute = cursor.getString(index);
						// Blank text is stored as "" on the object.
						if (StringUtil.isBlank(attribute)) {
							attribute = "";
						}
						setMethod.invoke(object, attribute);
					} else if (fieldType == int.class) {
						int attribute = cursor.getInt(index);
						setMethod.invoke(object, attribute);
					} else if (fieldType == float.class) {
						float attribute = cursor.getFloat(index);
						setMethod.invoke(object, attribute);
					} else if (fieldType == boolean.class) {
						int attribute = cursor.getInt(index);
						// Booleans are stored as integers, and any positive value reads as true.
						setMethod.invoke(object, (attribute > 0));
					} else if (fieldType == long.class) {
						long attribute = cursor.getLong(index);
						setMethod.invoke(object, attribute);
					} else if (fieldType == double.class) {
						double attribute = cursor.getDouble(index);
						setMethod.invoke(object, attribute);
					} else {
						// Every other field type, boxed types included, is read as a blob; unless
						// the field is byte[], invoke fails and the field is skipped.
						byte[] bts = cursor.getBlob(index);
						setMethod.invoke(object, bts);
					}
				}
			} catch (NoSuchMethodException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
		return object;
	}

	/**
	 * Get Contentvalues by Java Object
	 * 
	 * @param object
	 * @return the non-empty, non-zero field values
	 */
	public static ContentValues getDataValues(Object object) {
		Class<?> dataType = object.getClass();
		Field[] fields = dataType.getDeclaredFields();
		ContentValues contentValues = new ContentValues();
		for (Field field : fields) {
			try {
				String name = field.getName();
				// Boolean fields use an is-prefixed getter, so a field named active needs
				// isActive().
				String getMethodName = (field.getType() == boolean.class ? "is" : "get")
						+ name.substring(0, 1).toUpperCase(Locale.US)
						+ name.substring(1);
				Method getMethod = object.getClass().getMethod(getMethodName);
				Class<?> fieldtype = field.getType();

				if (fieldtype == String.class) {
					String value = (String) getMethod.invoke(object);
					// Empty strings, zero numbers and false are left out, so those values never
					// reach the ContentValues; long, double and other field types are not written
					// at all.
					if ("".equals(value) || value == null) {
						// do nothing
						continue;
					} else {
						contentValues.put(name, value);
					}
				} else if (fieldtype == int.class) {
					int value = (Integer) getMethod.invoke(object);
					if (value == 0) {
						// do nothing
						continue;
					} else {
						contentValues.put(name, value);
					}
				} else if (fieldtype == float.class) {
					float value = (Float) getMethod.invoke(object);
					if (value == 0) {
						// do nothing
						continue;
					} else {
						contentValues.put(name, value);
					}
				} else if (fieldtype == boolean.class) {
					boolean value = (Boolean) getMethod.invoke(object);
					if (!value) {
						// do nothing
						continue;
					} else {
						contentValues.put(name, value);
					}
				}
			} catch (IllegalArgumentException e) {
				continue;
			} catch (IllegalAccessException e) {
				continue;
			} catch (InvocationTargetException e) {
				continue;
			} catch (NoSuchMethodException e) {
				continue;
			}
		}
		return contentValues;
	}

}
