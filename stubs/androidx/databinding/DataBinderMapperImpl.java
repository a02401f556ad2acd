// Stand-in for the root mapper that the data-binding compiler writes into every app
// (androidx.databinding.DataBinderMapperImpl): it registers the app's own mapper, which brings in
// its dependencies through collectDependencies(). The app's mapper is named by class name, so this
// file compiles while that mapper (which needs every binding class) is still out of the build.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    private static final String APP_MAPPER = "com.samsung.android.aremoji.DataBinderMapperImpl";

    DataBinderMapperImpl() {
        try {
            addMapper((DataBinderMapper) Class.forName(APP_MAPPER).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No data binder mapper " + APP_MAPPER, e);
        }
    }
}
