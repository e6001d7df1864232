// Stand-in for the Sileria toolkit (not served by any registry): ReflectiveObject creates instances
// of a class named at run time, through the constructor of the declared parameter types.
package com.sileria.android;

import java.lang.reflect.InvocationTargetException;

public class ReflectiveObject<T> {

    private final String className;
    private Class<?>[] parameterTypes = new Class<?>[0];
    private T instance;

    public ReflectiveObject(String className) {
        this.className = className;
    }

    public void setParameterTypes(Class<?>... parameterTypes) {
        this.parameterTypes = parameterTypes;
    }

    /** A new instance built with the given arguments, which must match the parameter types. */
    @SuppressWarnings("unchecked")
    public T newInstance(Object... args) {
        try {
            return (T) Class.forName(className).getConstructor(parameterTypes).newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Cannot create " + className, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
    }

    /** One shared instance, created with no arguments on first use. */
    public synchronized T get() {
        if (instance == null) {
            instance = newInstance();
        }
        return instance;
    }
}
