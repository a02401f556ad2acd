// Stand-in for the root mapper that the data-binding compiler writes into every app
// (androidx.databinding.DataBinderMapperImpl): it registers the app's own mapper, which brings in
// its dependencies through collectDependencies().
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.samsung.android.aremoji.DataBinderMapperImpl());
    }
}
