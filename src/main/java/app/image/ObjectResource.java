package app.image;

import androidx.annotation.NonNull;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.engine.Resource;

/**
 * Wraps one value for the object's whole life; the value comes from Preconditions.checkNotNull,
 * and recycle() does nothing, so the value is never released.
 */
public class ObjectResource<T> implements Resource<T> {
    public final T value;

    public ObjectResource(@NonNull T value) {
        this.value = Preconditions.checkNotNull(value);
    }

    @Override
    public final int getSize() {
        // Always 1, whatever the wrapped value is.
        return 1;
    }

    @Override
    public void recycle() {
    }

    @NonNull
    @Override
    public final T get() {
        return value;
    }

    @NonNull
    @Override
    public Class<T> getResourceClass() {
        // the runtime type, casted to the annotated type.
        return (Class<T>) value.getClass();
    }
}
