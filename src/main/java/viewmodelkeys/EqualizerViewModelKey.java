package viewmodelkeys;

/**
 * Key of EqualizerViewModel in the graph's view model map: its class name.
 */
public final class EqualizerViewModelKey {
  private EqualizerViewModelKey() {
  }

  public static String provide() {
    // This must match EqualizerViewModel's full class name, or the map lookup finds nothing.
    return "com.galvafen.melomania.viewmodels.equalizer.EqualizerViewModel";
  }
}
