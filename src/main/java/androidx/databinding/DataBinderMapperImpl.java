package androidx.databinding;

/**
 * The mapper DataBindingUtil loads (data-binding processor output): the app module's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    // Registers the app module's generated mapper, so its layouts resolve through this merged
    // mapper.
    addMapper(new com.galvafen.melomania.DataBinderMapperImpl());
  }
}
