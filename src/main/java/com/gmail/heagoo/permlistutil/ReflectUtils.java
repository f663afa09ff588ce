/*
 * Loads each class by name with Class.forName and reaches public members only, through getField,
 * getConstructor and getMethod.
 */
package com.gmail.heagoo.permlistutil;

/**
 * Reaches fields, constructors and methods by class name. Failures other than in newInstance
 * come back as unchecked exceptions.
 */
public final class ReflectUtils {

	public static Object getFieldValue(String className, Object obj, String fieldName) {
		try {
			return Class.forName(className).getField(fieldName).get(obj);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static Object getStaticField(String className, String fieldName) {
		// A null object makes the field lookup read a static field.
		return getFieldValue(className, null, fieldName);
	}

	public static Object newInstance(String className, Class[] types, Object[] args) throws Exception {
		// Lookup and constructor exceptions reach the caller as they are.
		return Class.forName(className).getConstructor(types).newInstance(args);
	}

	public static Object invokeMethod(String className, String methodName, Object obj,
			Class[] types, Object[] args) {
		try {
			return Class.forName(className).getMethod(methodName, types).invoke(obj, args);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
