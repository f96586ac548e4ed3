/*
 * Wraps a class and an optional target for reflective calls and field reads, searching declared
 * members up the superclass chain and making them accessible. In the chained form, method records
 * a pending name, and a second method call first invokes the pending one and re-wraps its result.
 * So forName(x).method("a").method("b").call() runs a() and then b() on what a() returned. The Ref
 * form builds a fresh wrapper at each step, so every callMethod or field gives a new Ref on the
 * result, and get() returns the current target. Only no-argument methods are found.
 */
package com.welsabex.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Small reflection chains: {@link #forName}/{@link #on} with {@code method(..).call()} and
 * {@code field(name)}, and {@link #forClass}/{@link #forObject} with {@code callMethod(..)},
 * {@code field(..).get()} and {@code setField(..)}.
 * A failure throws {@link ReflectException}.
 */
public class ReflectUtils {
    /**
     * This is null after on(null). The member searches then never enter their loop and throw
     * ReflectException at once.
     */
    private final Class<?> type;
    private final Object target;
    /**
     * This is the only mutable state. method sets it in place on a fresh wrapper and returns this.
     */
    private String pendingMethod;

    private ReflectUtils(Class<?> type, Object target) {
        this.type = type;
        this.target = target;
    }

    public static ReflectUtils forName(String className) throws ReflectException {
        try {
            // The target is null here, so only static members can be read or called. An instance
            // member fails inside invoke or get and comes back as ReflectException.
            return new ReflectUtils(Class.forName(className), null);
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    public static ReflectUtils on(Object object) {
        // The class comes from the runtime object, so a subclass's declarations are searched
        // before its parents'.
        return new ReflectUtils(object == null ? null : object.getClass(), object);
    }

    /** Names the method that the next {@link #call()} or chained step invokes without arguments. */
    public ReflectUtils method(String name) throws ReflectException {
        // The first method call on a wrapper keeps this object. A later one invokes the earlier
        // pending method through call() and wraps that result with on(), so the new name applies
        // to the returned object.
        ReflectUtils self = pendingMethod == null ? this : on(call());
        self.pendingMethod = name;
        return self;
    }

    /** Invokes the method named by {@link #method(String)} and returns its result. */
    public Object call() throws ReflectException {
        try {
            // With no pending name, getDeclaredMethod gets null and throws NullPointerException,
            // which the generic catch wraps as ReflectException.
            Method m = findMethod(type, pendingMethod);
            m.setAccessible(true);
            // The method is invoked with no arguments, and a static method ignores the target. An
            // exception thrown by the method arrives wrapped in InvocationTargetException, which
            // is wrapped again here.
            return m.invoke(target);
        } catch (ReflectException e) {
            // A ReflectException from the search is rethrown as is, so it is not wrapped twice.
            throw e;
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    /** Reads a field of the target (or a static field of the class). */
    public Object field(String name) throws ReflectException {
        return readField(name);
    }

    private Object readField(String name) throws ReflectException {
        try {
            // The first class in the chain that declares the name wins, so a subclass field hides
            // a superclass field of the same name.
            return findField(type, name).get(target);
        } catch (ReflectException e) {
            throw e;
        } catch (Exception e) {
            throw new ReflectException(e);
        }
    }

    private static Field findField(Class<?> c, String name) throws ReflectException {
        // The search climbs from the given class until getSuperclass gives null. Interfaces are
        // not searched.
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new ReflectException(new NoSuchFieldException(name));
    }

    private static Method findMethod(Class<?> c, String name) throws ReflectException {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                // Only parameterless declarations match, so an overload that takes arguments is
                // never found. Accessibility is set later, in call.
                return k.getDeclaredMethod(name);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new ReflectException(new NoSuchMethodException(name));
    }

    public static Ref forClass(String className) throws ReflectException {
        return new Ref(forName(className));
    }

    public static Ref forObject(Object object) {
        return new Ref(on(object));
    }

    /** The chain whose every step gives a new step; {@link #get()} ends it with the value. */
    public static class Ref {
        private final ReflectUtils r;

        Ref(ReflectUtils r) {
            this.r = r;
        }

        public Ref callMethod(String name) throws ReflectException {
            // A separate wrapper carries the pending name, so this Ref's own wrapper is left
            // untouched and can be used again.
            ReflectUtils m = new ReflectUtils(r.type, r.target);
            m.pendingMethod = name;
            // A null result gives a Ref with a null type. get() on it returns null, and any
            // further step throws ReflectException.
            return new Ref(on(m.call()));
        }

        public Ref field(String name) throws ReflectException {
            return new Ref(on(r.readField(name)));
        }

        public Object get() {
            // For a Ref from forClass this is null, because forName sets no target.
            return r.target;
        }

        public void setField(String name, Object value) throws ReflectException {
            try {
                // A value of the wrong type makes Field.set throw IllegalArgumentException, which
                // is wrapped like every other failure.
                findField(r.type, name).set(r.target, value);
            } catch (ReflectException e) {
                throw e;
            } catch (Exception e) {
                throw new ReflectException(e);
            }
        }
    }

    /** The failure of a reflective step. */
    public static class ReflectException extends Exception {
        public ReflectException(Throwable cause) {
            super(cause);
        }
    }
}
