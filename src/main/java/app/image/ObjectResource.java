package app.image;

import l.o0_2;

import o8.m_2;

import t7.v_2;

/**
 * Wraps one value for the object's whole life; the value comes from m_2.d, and a() does nothing,
 * so the value is never released.
 */
public class ObjectResource<T> implements v_2<T> {
    public final T value;

    public ObjectResource(@o0_2 T value) {
        this.value = m_2.d(value);
    }

    @Override
    public final int c() {
        // Always 1, whatever the wrapped value is.
        return 1;
    }

    @Override
    public void a() {
    }

    @o0_2
    @Override
    public final T get() {
        return value;
    }

    @o0_2
    @Override
    public Class<T> e() {
        // the runtime type, casted to the annotated type.
        return (Class<T>) value.getClass();
    }
}
