/*
 * Gives DataBindingUtil a single mapper that delegates to the app module's mapper, which the
 * constructor registers.
 */
package androidx.databinding;

/**
 * The app's merged mapper, which DataBindingUtil looks up under this name. The build normally
 * generates it; it registers the app module's mapper, whose dependencies follow it.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        addMapper(new com.galtetor.scanner.DataBinderMapperImpl());
    }
}
