package equalizer;

/**
 * Injects the Equaliser tab; the fragment component implements it.
 */
public interface EqualizerFragmentInjector {
  /**
   * Called once, from onAttach, guarded by the injected flag.
   */
  void inject(EqualizerFragment equalizerFragment);
}
