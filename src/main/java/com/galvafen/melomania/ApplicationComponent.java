package com.galvafen.melomania;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import app.usecase.audio.AudioPresetSelectedUseCaseImpl;
import app.audiosetting.GetAudioSettingUseCaseImpl;
import app.audiosetting.SetAudioSettingUseCaseImpl;
import app.melvalio.data.MelvaLioLocalDataSource;
import customeqlist.GetCustomEqsUseCase;
import app.datasource.audio.AudioSettingsLocalDataSourceImpl;
import app.db.MeloDatabase;
import app.eq.bands.NonZeroBandExtractor;
import app.eq.diff.BandDiffer;
import app.equalizer.usecase.SaveMelvaLioUseCaseImpl;
import app.usecase.eq.EqCustomSelectedUseCaseImpl;
import equalizer.EqualizerFragment;
import solrovex.SetSolroVexBandsImpl;

import com.galvafen.melomania.activities.MelomaniaMainActivity;
import com.galvafen.melomania.viewmodels.equalizer.EqualizerViewModel;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

/**
 * Singleton dependency graph for the app. The subcomponents below all share this instance through
 * their applicationComponent field.
 */
public final class ApplicationComponent extends ApplicationComponentBase {
  private final appcontext.ApplicationContextModule applicationModule;

  private final dbmodule.DatabaseModule dataModule;

  /**
   * Inner providers take this reference so they can reach the providers and factory methods
   * declared here.
   */
  private final ApplicationComponent self = this;

  /**
   * Field names do not match the types they provide. Go by the generic type and the SwitchProvider
   * id in initialize, not the name.
   */
  private inject.Provider<MeloDatabase> settingsRepoProvider;

  private inject.Provider<AudioSettingsLocalDataSourceImpl> deviceRepoProvider;

  private inject.Provider<audiorepo.AudioSettingsRepositoryImpl> bluetoothServiceProvider;

  private inject.Provider<GetAudioSettingUseCaseImpl> audioRepoProvider;

  private inject.Provider<MelvaLioLocalDataSource> cacheProvider;

  private inject.Provider<customeqrepo.MelvaLioRepositoryImpl> bluetoothManagerProvider;

  private inject.Provider<writer.AudioSettingWriterImpl> repositoryProvider;

  private inject.Provider<SetAudioSettingUseCaseImpl> presetProvider;

  private inject.Provider<eqstate.MelvaLioStateUseCaseImpl> equalizerProvider;

  private inject.Provider<eqselect.MelvaLioSelectUseCase> formatterProvider;

  private inject.Provider<eqpreset.MelvaLioPresetUseCase> loggerProvider;

  private ApplicationComponent(appcontext.ApplicationContextModule applicationModuleParam,
      dbmodule.DatabaseModule dataModuleParam) {
    this.applicationModule = applicationModuleParam;
    this.dataModule = dataModuleParam;

    initialize(applicationModuleParam, dataModuleParam);

  }

  /**
   * The create* methods build a new instance on every call. Only the fields wrapped in DoubleCheck
   * are shared.
   */
  private applyaudio.ApplyAudioSettingUseCase createRepository() {
    return new applyaudio.ApplyAudioSettingUseCase(repositoryProvider.get(), presetProvider.get());
  }

  private eqaudio.EqAudioSettingUseCase createDeviceManager() {
    return new eqaudio.EqAudioSettingUseCase(createRepository(), bluetoothManagerProvider.get());
  }

  private SaveMelvaLioUseCaseImpl createPresetStore() {
    return new SaveMelvaLioUseCaseImpl(bluetoothManagerProvider.get(), createSyncManager());
  }

  private GetCustomEqsUseCase createSettingsRepository() {
    return new GetCustomEqsUseCase(bluetoothManagerProvider.get());
  }

  private eqbands.EqBandsUseCase createBandEngine() {
    return new eqbands.EqBandsUseCase(new SetSolroVexBandsImpl());
  }

  private eqinit.EqualizerSetupUseCase createFormatter() {
    return new eqinit.EqualizerSetupUseCase(audioRepoProvider.get(), bluetoothManagerProvider.get(), equalizerProvider.get(), formatterProvider.get(), loggerProvider.get());
  }

  public static Builder builder() {
    return new Builder();
  }

  private AudioPresetSelectedUseCaseImpl createLogger() {
    return new AudioPresetSelectedUseCaseImpl(presetProvider.get());
  }

  /**
   * Called from several places (presetStore, the view model, case 9), so each caller gets its own
   * instance.
   */
  private EqCustomSelectedUseCaseImpl createSyncManager() {
    return new EqCustomSelectedUseCaseImpl(bluetoothManagerProvider.get(), createBandEngine(), createRepository(), new NonZeroBandExtractor());
  }

  /**
   * Every provider is wrapped in DoubleCheck, so each type is built once, lazily, on first get().
   * The wiring order here does not matter, because a provider resolves its dependencies only when
   * get() runs.
   */
  private void initialize(final appcontext.ApplicationContextModule applicationModuleParam,
      final dbmodule.DatabaseModule dataModuleParam) {
    this.settingsRepoProvider = checks.DoubleCheck.provider(new SwitchProvider<MeloDatabase>(self, 3));
    this.deviceRepoProvider = checks.DoubleCheck.provider(new SwitchProvider<AudioSettingsLocalDataSourceImpl>(self, 2));
    this.bluetoothServiceProvider = checks.DoubleCheck.provider(new SwitchProvider<audiorepo.AudioSettingsRepositoryImpl>(self, 1));
    this.audioRepoProvider = checks.DoubleCheck.provider(new SwitchProvider<GetAudioSettingUseCaseImpl>(self, 0));
    this.cacheProvider = checks.DoubleCheck.provider(new SwitchProvider<MelvaLioLocalDataSource>(self, 5));
    this.bluetoothManagerProvider = checks.DoubleCheck.provider(new SwitchProvider<customeqrepo.MelvaLioRepositoryImpl>(self, 4));
    this.repositoryProvider = checks.DoubleCheck.provider(new SwitchProvider<writer.AudioSettingWriterImpl>(self, 6));
    this.presetProvider = checks.DoubleCheck.provider(new SwitchProvider<SetAudioSettingUseCaseImpl>(self, 7));
    this.equalizerProvider = checks.DoubleCheck.provider(new SwitchProvider<eqstate.MelvaLioStateUseCaseImpl>(self, 8));
    this.formatterProvider = checks.DoubleCheck.provider(new SwitchProvider<eqselect.MelvaLioSelectUseCase>(self, 9));
    this.loggerProvider = checks.DoubleCheck.provider(new SwitchProvider<eqpreset.MelvaLioPresetUseCase>(self, 10));
  }

  /**
   * The application has no injected members, so this is intentionally empty.
   */
  @Override
  public void inject(MelomaniaApplication arg0) {
  }

  @Override
  public Set<Boolean> getDisableFragmentContextFix() {
    // An empty set means no binding overrides the fragment context fix, so the default behaviour
    // applies.
    return ImmutableSet.of();
  }

  @Override
  public builders.RetainedBuilder retainedComponentBuilder() {
    return new ActivityRetainedComponentBuilder(self);
  }

  private static final class ActivityRetainedComponentBuilder implements builders.RetainedBuilder {
    private final ApplicationComponent applicationComponent;

    private ActivityRetainedComponentBuilder(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;

    }

    @Override
    public ViewModelEntryPoint build() {
      return new ActivityRetainedComponentImpl(applicationComponent);
    }
  }

  /**
   * One per retained activity scope. It outlives configuration changes and holds the retained
   * lifecycle.
   */
  private static final class ActivityRetainedComponentImpl extends ViewModelEntryPoint {
    private final ApplicationComponent applicationComponent;

    private final ActivityRetainedComponentImpl self = this;

    private inject.Provider activityRetainedProvider;

    private ActivityRetainedComponentImpl(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;

      initializeProviders();

    }

    @Override
    public builders.ActivityBuilder activityComponentBuilder() {
      return new ActivityComponentBuilder(applicationComponent, self);
    }

    @Override
    public retained.RetainedLifecycle getActivityRetainedLifecycle() {
      return (retained.RetainedLifecycle)activityRetainedProvider.get();
    }

    private void initializeProviders() {
      // Cached, so getActivityRetainedLifecycle returns the same object for the life of this
      // component.
      this.activityRetainedProvider = checks.DoubleCheck.provider(new ActivityRetainedProvider<Object>(applicationComponent, self, 0));
    }

    private static final class ActivityRetainedProvider<T> implements inject.Provider<T> {
      private final ApplicationComponent applicationComponent;

      private final ActivityRetainedComponentImpl componentImpl;

      private final int id;

      ActivityRetainedProvider(ApplicationComponent applicationComponent,
          ActivityRetainedComponentImpl componentImpl, int id) {
        this.applicationComponent = applicationComponent;
        this.componentImpl = componentImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.internal.managers.c_2
          return (T) dagger.hilt.android.internal.managers.c_2.a();
          // Only id 0 is wired. Any other id is a wiring error and fails fast.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  private static final class ActivityComponentBuilder implements builders.ActivityBuilder {
    private final ApplicationComponent applicationComponent;

    private final ActivityRetainedComponentImpl componentImpl;

    private Activity activity;

    private ActivityComponentBuilder(ApplicationComponent applicationComponent,
        ActivityRetainedComponentImpl componentImpl) {
      this.applicationComponent = applicationComponent;
      this.componentImpl = componentImpl;
    }

    @Override
    public ActivityComponentBuilder activity(Activity arg0) {
      this.activity = checks.Preconditions.checkNotNull(arg0);
      return this;
    }

    @Override
    public ActivityEntryPoint build() {
      // build() throws if activity() was never called, and activity() itself rejects null.
      checks.Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityComponentImpl(applicationComponent, componentImpl, activity);
    }
  }

  private static final class ActivityComponentImpl extends ActivityEntryPoint {
    private final ApplicationComponent applicationComponent;

    private final ActivityRetainedComponentImpl componentImpl;

    private final ActivityComponentImpl self = this;

    /**
     * The activity is required by the builder but not stored, since nothing in this scope needs
     * it.
     */
    private ActivityComponentImpl(ApplicationComponent applicationComponent,
        ActivityRetainedComponentImpl componentImpl, Activity activityParam) {
      this.applicationComponent = applicationComponent;
      this.componentImpl = componentImpl;



    }

    @Override
    public void inject(MelomaniaMainActivity arg0) {
    }

    @Override
    public factories.ViewModelFactories.InternalFactoryFactory getInternalFactoryFactory() {
      // Application, activity-level view model keys and a view model builder together feed the
      // Hilt view model factory.
      return factories.InternalFactoryCreator.create(appcontext.ApplicationFactory.provideApplication(applicationComponent.applicationModule), provideActivityFeatures(), new ViewModelComponentBuilder(applicationComponent, componentImpl));
    }

    @Override
    public builders.FragmentBuilder fragmentComponentBuilder() {
      return new FragmentComponentBuilder(applicationComponent, componentImpl, self);
    }

    public Set<String> provideActivityFeatures() {
      // Only keys listed here are served by the Hilt factory for this activity. A Hilt view model
      // missing from the set is not created through it.
      return ImmutableSet.of(viewmodelkeys.EqualizerViewModelKey.provide());
    }
  }

  private static final class ViewModelComponentBuilder implements builders.ViewModelBuilder {
    private final ApplicationComponent applicationComponent;

    private final ActivityRetainedComponentImpl componentImpl;

    private SavedStateHandle owner;

    private ViewModelComponentBuilder(ApplicationComponent applicationComponent,
        ActivityRetainedComponentImpl componentImpl) {
      this.applicationComponent = applicationComponent;
      this.componentImpl = componentImpl;
    }

    @Override
    public ViewModelComponentBase build() {
      // A SavedStateHandle is mandatory. build() throws if savedStateHandle() was not called
      // first.
      checks.Preconditions.checkBuilderRequirement(owner, SavedStateHandle.class);
      return new ViewModelComponentImpl(applicationComponent, componentImpl, owner);
    }

    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle arg0) {
      this.owner = checks.Preconditions.checkNotNull(arg0);
      return this;
    }
  }

  private static final class ViewModelComponentImpl extends ViewModelComponentBase {
    private final ApplicationComponent applicationComponent;

    private final ActivityRetainedComponentImpl componentImpl;

    private final ViewModelComponentImpl self = this;

    private inject.Provider equalizerViewModelProvider;

    private ViewModelComponentImpl(ApplicationComponent applicationComponent,
        ActivityRetainedComponentImpl componentImpl, SavedStateHandle ownerParam) {
      this.applicationComponent = applicationComponent;
      this.componentImpl = componentImpl;


      initializeViewModels(ownerParam);

    }

    @Override
    public Map<String, inject.Provider<ViewModel>> getViewModelMap() {
      // The key must equal the view model's fully qualified class name, or the factory will not
      // find the provider.
      return ImmutableMap.of("com.galvafen.melomania.viewmodels.equalizer.EqualizerViewModel", equalizerViewModelProvider);
    }

    private void initializeViewModels(final SavedStateHandle ownerParam) {
      // Not wrapped in DoubleCheck, so every get() makes a new EqualizerViewModel. Retention is
      // left to the ViewModelStore.
      this.equalizerViewModelProvider = new EqualizerViewModelProvider(applicationComponent, componentImpl, self, 0);
    }

    private static final class EqualizerViewModelProvider<T> implements inject.Provider<T> {
      private final ApplicationComponent applicationComponent;

      private final ActivityRetainedComponentImpl componentImpl;

      private final ViewModelComponentImpl viewModelComponentImpl;

      private final int id;

      EqualizerViewModelProvider(ApplicationComponent applicationComponent,
          ActivityRetainedComponentImpl componentImpl, ViewModelComponentImpl viewModelComponentImpl,
          int id) {
        this.applicationComponent = applicationComponent;
        this.componentImpl = componentImpl;
        this.viewModelComponentImpl = viewModelComponentImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.galvafen.melomania.viewmodels.equalizer.EqualizerViewModel
          // The first argument is the shared singleton. The other six are new use-case instances
          // per view model.
          return (T) new EqualizerViewModel(applicationComponent.audioRepoProvider.get(), applicationComponent.createSettingsRepository(), applicationComponent.createSyncManager(), applicationComponent.createLogger(), applicationComponent.createFormatter(), applicationComponent.createPresetStore(), applicationComponent.createDeviceManager());
          default: throw new AssertionError(id);
        }
      }
    }
  }

  private static final class FragmentComponentBuilder implements builders.FragmentBuilder {
    private final ApplicationComponent applicationComponent;

    private final ActivityRetainedComponentImpl componentImpl;

    private final ActivityComponentImpl activityComponentImpl;

    private Fragment fragment;

    private FragmentComponentBuilder(ApplicationComponent applicationComponent,
        ActivityRetainedComponentImpl componentImpl, ActivityComponentImpl activityComponentImpl) {
      this.applicationComponent = applicationComponent;
      this.componentImpl = componentImpl;
      this.activityComponentImpl = activityComponentImpl;
    }

    @Override
    public FragmentComponentBuilder fragment(Fragment arg0) {
      this.fragment = checks.Preconditions.checkNotNull(arg0);
      return this;
    }

    @Override
    public FragmentEntryPoint build() {
      checks.Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentComponentImpl(applicationComponent, componentImpl, activityComponentImpl, fragment);
    }
  }

  private static final class FragmentComponentImpl extends FragmentEntryPoint {
    private final ApplicationComponent applicationComponent;

    private final FragmentComponentImpl self = this;

    private FragmentComponentImpl(ApplicationComponent applicationComponent,
        ActivityRetainedComponentImpl componentImpl, ActivityComponentImpl activityComponentImpl,
        Fragment fragmentParam) {
      this.applicationComponent = applicationComponent;
      this.componentImpl = componentImpl;
      this.activityComponentImpl = activityComponentImpl;
    }

    @Override
    public void inject(EqualizerFragment arg0) {
    }

    @Override
    public factories.ViewModelFactories.InternalFactoryFactory getInternalFactoryFactory() {
      // Fragments reuse the host activity's factory, so they see the same view model key set.
      return activityComponentImpl.getInternalFactoryFactory();
    }

    private final ActivityComponentImpl activityComponentImpl;

    private final ActivityRetainedComponentImpl componentImpl;
  }

  /**
   * One class serves every singleton binding, picked by id. The ids must match those in
   * initialize, or get() returns the wrong type and fails on cast at the caller.
   */
  private static final class SwitchProvider<T> implements inject.Provider<T> {
    private final ApplicationComponent applicationComponent;

    private final int id;

    SwitchProvider(ApplicationComponent applicationComponent, int id) {
      this.applicationComponent = applicationComponent;
      this.id = id;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
      switch (id) {
        case 0: // app.audiosetting.GetAudioSettingUseCaseImpl
        return (T) new GetAudioSettingUseCaseImpl(applicationComponent.bluetoothServiceProvider.get());

        case 1: // audiorepo.AudioSettingsRepositoryImpl
        return (T) new audiorepo.AudioSettingsRepositoryImpl(applicationComponent.deviceRepoProvider.get());

        case 2: // app.datasource.audio.AudioSettingsLocalDataSourceImpl
        return (T) new AudioSettingsLocalDataSourceImpl(applicationComponent.settingsRepoProvider.get());

        case 3: // app.db.MeloDatabase
        // The database is built from the application context, and cases 2 and 5 share this one
        // instance.
        return (T) dbmodule.DatabaseModuleFactory.provideDatabase(applicationComponent.dataModule, appcontext.ContextFactory.provideContext(applicationComponent.applicationModule));

        case 4: // customeqrepo.MelvaLioRepositoryImpl
        return (T) new customeqrepo.MelvaLioRepositoryImpl(applicationComponent.cacheProvider.get());

        case 5: // app.melvalio.data.MelvaLioLocalDataSource
        return (T) new MelvaLioLocalDataSource(applicationComponent.settingsRepoProvider.get());

        case 6: // writer.AudioSettingWriterImpl
        return (T) new writer.AudioSettingWriterImpl();

        case 7: // app.audiosetting.SetAudioSettingUseCaseImpl
        return (T) new SetAudioSettingUseCaseImpl(applicationComponent.repositoryProvider.get(), applicationComponent.bluetoothServiceProvider.get());

        case 8: // eqstate.MelvaLioStateUseCaseImpl
        // createBandEngine is called fresh here, but the result is cached by equalizerProvider, so
        // it is built only once.
        return (T) new eqstate.MelvaLioStateUseCaseImpl(applicationComponent.createBandEngine(), applicationComponent.bluetoothManagerProvider.get(), new BandDiffer());

        case 9: // eqselect.MelvaLioSelectUseCase
        return (T) new eqselect.MelvaLioSelectUseCase(applicationComponent.equalizerProvider.get(), applicationComponent.bluetoothManagerProvider.get(), applicationComponent.createSyncManager());

        case 10: // eqpreset.MelvaLioPresetUseCase
        return (T) new eqpreset.MelvaLioPresetUseCase(applicationComponent.presetProvider.get(), applicationComponent.equalizerProvider.get(), applicationComponent.bluetoothManagerProvider.get());

        // An unmapped id is a wiring error. Fail fast rather than return null.
        default: throw new AssertionError(id);
      }
    }
  }

  public static final class Builder {
    private appcontext.ApplicationContextModule applicationModule;

    private dbmodule.DatabaseModule dataModule;

    private Builder() {
    }

    /**
     * Required. build() throws without it. Null is rejected here.
     */
    public Builder applicationModule(appcontext.ApplicationContextModule applicationModule) {
      this.applicationModule = checks.Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public ApplicationComponentBase build() {
      checks.Preconditions.checkBuilderRequirement(applicationModule, appcontext.ApplicationContextModule.class);
      // The database module has no setter on this builder, so a default instance is always
      // created.
      if (dataModule == null) {
        this.dataModule = new dbmodule.DatabaseModule();
      }
      return new ApplicationComponent(applicationModule, dataModule);
    }
  }
}
