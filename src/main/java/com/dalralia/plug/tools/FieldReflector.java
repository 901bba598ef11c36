/*
 * Reads and writes fields by name through reflection, lifting access checks so private fields can
 * be reached. Lookup uses getDeclaredField on the runtime class, so only fields declared on that
 * exact class are found, not inherited ones.
 */
package com.dalralia.plug.tools;

import java.lang.reflect.Field;

public class FieldReflector {
	
	/**
	 * Any failure is printed and swallowed, leaving the field as it was.
	 */
	public static void setFieldValue(Object target, String fieldName, Object value) {
		try {
			Field field = target.getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
			field.set(target, value);
		} catch (Exception e) {
			e.printStackTrace();			
		} 
	}

	/**
	 * Same steps as setFieldValue, but lookup and access failures reach the caller.
	 */
	public static void setFieldValueOrThrow(Object target, String fieldName, Object value) throws NoSuchFieldException, IllegalAccessException, IllegalArgumentException {
        Field field = target.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(target, value);
    }
	

	/**
	 * Returns null both on failure and when the field holds null.
	 */
	public static Object getFieldValue(Object target, String fieldName) {
		Object object = null;
		try {
			Field field = target.getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
			object =  field.get(target);
		} catch (Exception e) {
			e.printStackTrace();			
		} 
		return object;
	}
}
