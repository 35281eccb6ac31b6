package androidx.databinding;

/**
 * The app's merged mapper, which DataBindingUtil uses. The normal build generates this class; it
 * registers the app's LayoutBinderMapper, which brings the adapters library's mapper with it.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new app.databinding.LayoutBinderMapper());
    }
}
