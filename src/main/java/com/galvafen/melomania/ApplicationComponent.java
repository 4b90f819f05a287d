/*
 * Hilt application component that builds the object graph behind the equalizer screen, from the
 * database through data sources, repositories and use cases up to EqualizerViewModel.
 * Builder.build creates it with an application-context module and a database module. initialize
 * wraps eleven SwitchProviders in DoubleCheck, so each of those types is built once and then
 * shared. Child components chain from it: retained, then activity, then fragment and view-model
 * components, and each keeps a reference back to this object to reach its providers and factory
 * methods. A view-model request goes through ViewModelComponentImpl's map to
 * EqualizerViewModelProvider, which combines shared instances with use cases built fresh.
 */
package com.galvafen.melomania;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import app.usecase.audio.AudioPresetSelectedUseCaseImpl;
import app.audiosetting.GetAudioSettingUseCaseImpl;
import app.audiosetting.SetAudioSettingUseCaseImpl;
import app.melvalio.data.CustomEqLocalDataSourceImpl;
import com.galvafen.melomania.usecases.currentequi.GetEqUiUseCaseImpl;
import app.datasource.audio.AudioSettingsLocalDataSourceImpl;
import app.db.MeloDatabase;
import app.eq.bands.NonZeroBandExtractor;
import app.eq.diff.BandDiffer;
import app.audio.data.LocalEqualizerRepository;
import app.equalizer.usecase.SaveCustomEqUseCaseImpl;
import app.usecase.eq.EqCustomSelectedUseCaseImpl;
import eqpreset.ChartChangeFromPresetUseCaseImpl;
import equalizer.EqualizerFragment;
import solrovex.SetEqBandsImpl;
import zalrozo.ChartChangeUseCaseImpl;

import com.galvafen.melomania.activities.MelomaniaMainActivity;
import com.galvafen.melomania.viewmodels.equalizer.EqualizerViewModel;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;

import java.util.Map;
import java.util.Set;

public final class ApplicationComponent extends ApplicationComponentBase {
  /**
   * Supplies the Application and Context to the database factory and to the view-model factory.
   */
  private final dagger.hilt.android.internal.modules.ApplicationContextModule applicationModule;

  /**
   * Passed to DatabaseModuleFactory.provideDatabase when the database is first requested.
   */
  private final dbmodule.DatabaseModule dataModule;

  private final ApplicationComponent self = this;

  /**
   * Each Provider field below is assigned once in initialize and then read by SwitchProvider and
   * by the factory methods. They are null until initialize runs, so no lookup may happen before
   * the constructor returns.
   */
  private javax.inject.Provider<MeloDatabase> meloDatabaseProvider;

  private javax.inject.Provider<AudioSettingsLocalDataSourceImpl> audioSettingsLocalDataSourceImplProvider;

  private javax.inject.Provider<LocalEqualizerRepository> localEqualizerRepositoryProvider;

  private javax.inject.Provider<GetAudioSettingUseCaseImpl> getAudioSettingUseCaseImplProvider;

  private javax.inject.Provider<CustomEqLocalDataSourceImpl> customEqLocalDataSourceImplProvider;

  private javax.inject.Provider<customeqrepo.CustomEqRepositoryImpl> customEqRepositoryImplProvider;

  private javax.inject.Provider<writer.SetHeadphonePresetUseCaseImpl> setHeadphonePresetUseCaseImplProvider;

  private javax.inject.Provider<SetAudioSettingUseCaseImpl> setAudioSettingUseCaseImplProvider;

  private javax.inject.Provider<eqstate.ChartChangeFromCustomNotSavedImpl> chartChangeFromCustomNotSavedImplProvider;

  private javax.inject.Provider<eqselect.ChartChangeFromCustomSavedImpl> chartChangeFromCustomSavedImplProvider;

  private javax.inject.Provider<ChartChangeFromPresetUseCaseImpl> chartChangeFromPresetUseCaseImplProvider;

  private ApplicationComponent(dagger.hilt.android.internal.modules.ApplicationContextModule applicationModuleParam,
      dbmodule.DatabaseModule dataModuleParam) {
    this.applicationModule = applicationModuleParam;
    this.dataModule = dataModuleParam;

    // Only creates provider wrappers; no object in the graph is built until some provider's get is
    // called.
    initialize(applicationModuleParam, dataModuleParam);

  }

  /**
   * The methods below build a new instance on every call. Only the fields wrapped in DoubleCheck
   * are shared.
   */
  private applyaudio.ApplyAudioSettingUseCase applyAudioSettingUseCase() {
    // Wraps the two shared writer singletons. Both resetCustomEqUseCaseImpl and
    // eqCustomSelectedUseCaseImpl call this, so each gets its own wrapper around the same writers.
    return new applyaudio.ApplyAudioSettingUseCase(setHeadphonePresetUseCaseImplProvider.get(), setAudioSettingUseCaseImplProvider.get());
  }

  private eqaudio.ResetCustomEqUseCaseImpl resetCustomEqUseCaseImpl() {
    // Resetting needs both an audio applier and the single shared custom-EQ repository.
    return new eqaudio.ResetCustomEqUseCaseImpl(applyAudioSettingUseCase(), customEqRepositoryImplProvider.get());
  }

  private SaveCustomEqUseCaseImpl saveCustomEqUseCaseImpl() {
    // Nests a fresh EqCustomSelectedUseCaseImpl, so saving uses a selection use case distinct from
    // the one handed to the view model.
    return new SaveCustomEqUseCaseImpl(customEqRepositoryImplProvider.get(), eqCustomSelectedUseCaseImpl());
  }

  private GetEqUiUseCaseImpl getEqUiUseCaseImpl() {
    // Reads through the single shared CustomEqRepositoryImpl.
    return new GetEqUiUseCaseImpl(customEqRepositoryImplProvider.get());
  }

  private eqbands.EqBandsUseCase eqBandsUseCase() {
    // Each call wraps its own new SetEqBandsImpl.
    return new eqbands.EqBandsUseCase(new SetEqBandsImpl());
  }

  private ChartChangeUseCaseImpl chartChangeUseCaseImpl() {
    // The audio-setting reader, the repository and all three chart-change strategies come from
    // cached providers; only the outer ChartChangeUseCaseImpl is new on each call.
    return new ChartChangeUseCaseImpl(getAudioSettingUseCaseImplProvider.get(), customEqRepositoryImplProvider.get(), chartChangeFromCustomNotSavedImplProvider.get(), chartChangeFromCustomSavedImplProvider.get(), chartChangeFromPresetUseCaseImplProvider.get());
  }

  public static Builder builder() {
    // Used by MelomaniaBaseApplication; build fails unless applicationModule has been set.
    return new Builder();
  }

  private AudioPresetSelectedUseCaseImpl audioPresetSelectedUseCaseImpl() {
    // Delegates to the shared SetAudioSettingUseCaseImpl.
    return new AudioPresetSelectedUseCaseImpl(setAudioSettingUseCaseImplProvider.get());
  }

  /**
   * Called from several places (saveCustomEqUseCaseImpl, the view model, case 9), so each caller gets its own
   * instance.
   */
  private EqCustomSelectedUseCaseImpl eqCustomSelectedUseCaseImpl() {
    // Builds a fresh EqBandsUseCase, ApplyAudioSettingUseCase and NonZeroBandExtractor each time;
    // only the repository is shared.
    return new EqCustomSelectedUseCaseImpl(customEqRepositoryImplProvider.get(), eqBandsUseCase(), applyAudioSettingUseCase(), new NonZeroBandExtractor());
  }

  private void initialize(final dagger.hilt.android.internal.modules.ApplicationContextModule applicationModuleParam,
      final dbmodule.DatabaseModule dataModuleParam) {
    // Each id passed to SwitchProvider picks the case its get runs. The order of these lines does
    // not matter, because DoubleCheck defers construction until the first get, and dependencies
    // are resolved through the fields at that moment.
    this.meloDatabaseProvider = dagger.internal.DoubleCheck.provider(new SwitchProvider<MeloDatabase>(self, 3));
    this.audioSettingsLocalDataSourceImplProvider = dagger.internal.DoubleCheck.provider(new SwitchProvider<AudioSettingsLocalDataSourceImpl>(self, 2));
    this.localEqualizerRepositoryProvider = dagger.internal.DoubleCheck.provider(new SwitchProvider<LocalEqualizerRepository>(self, 1));
    this.getAudioSettingUseCaseImplProvider = dagger.internal.DoubleCheck.provider(new SwitchProvider<GetAudioSettingUseCaseImpl>(self, 0));
    this.customEqLocalDataSourceImplProvider = dagger.internal.DoubleCheck.provider(new SwitchProvider<CustomEqLocalDataSourceImpl>(self, 5));
    this.customEqRepositoryImplProvider = dagger.internal.DoubleCheck.provider(new SwitchProvider<customeqrepo.CustomEqRepositoryImpl>(self, 4));
    this.setHeadphonePresetUseCaseImplProvider = dagger.internal.DoubleCheck.provider(new SwitchProvider<writer.SetHeadphonePresetUseCaseImpl>(self, 6));
    this.setAudioSettingUseCaseImplProvider = dagger.internal.DoubleCheck.provider(new SwitchProvider<SetAudioSettingUseCaseImpl>(self, 7));
    this.chartChangeFromCustomNotSavedImplProvider = dagger.internal.DoubleCheck.provider(new SwitchProvider<eqstate.ChartChangeFromCustomNotSavedImpl>(self, 8));
    this.chartChangeFromCustomSavedImplProvider = dagger.internal.DoubleCheck.provider(new SwitchProvider<eqselect.ChartChangeFromCustomSavedImpl>(self, 9));
    this.chartChangeFromPresetUseCaseImplProvider = dagger.internal.DoubleCheck.provider(new SwitchProvider<ChartChangeFromPresetUseCaseImpl>(self, 10));
  }

  /**
   * Does nothing, yet MelomaniaBaseApplication.onCreate still calls it before super.onCreate.
   */
  @Override
  public void inject(MelomaniaApplication arg0) {
  }

  /**
   * An empty set means no binding supplies a value for this flag.
   */
  @Override
  public Set<Boolean> getDisableFragmentGetContextFix() {
    return ImmutableSet.of();
  }

  @Override
  public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
    // Returns a new builder on each call, so each retained scope gets its own component.
    return new ActivityRetainedComponentBuilder(self);
  }

  /**
   * Takes no inputs; build only links the new retained component to this application component.
   */
  private static final class ActivityRetainedComponentBuilder implements dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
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
   * Retained-scope component that is the parent of each activity component it builds, all of which
   * share its lifecycle provider.
   */
  private static final class ActivityRetainedComponentImpl extends ViewModelEntryPoint {
    private final ApplicationComponent applicationComponent;

    private final ActivityRetainedComponentImpl self = this;

    /**
     * The provider is raw-typed and cached by DoubleCheck, so one Lifecycle exists per retained
     * component.
     */
    private javax.inject.Provider activityRetainedProvider;

    private ActivityRetainedComponentImpl(ApplicationComponent applicationComponent) {
      this.applicationComponent = applicationComponent;

      initializeProviders();

    }

    @Override
    public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityComponentBuilder(applicationComponent, self);
    }

    @Override
    public dagger.hilt.android.ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      // The cast is needed because the provider field is raw.
      return (dagger.hilt.android.ActivityRetainedLifecycle)activityRetainedProvider.get();
    }

    private void initializeProviders() {
      // Id 0 is the only case ActivityRetainedProvider handles.
      this.activityRetainedProvider = dagger.internal.DoubleCheck.provider(new ActivityRetainedProvider<Object>(applicationComponent, self, 0));
    }

    private static final class ActivityRetainedProvider<T> implements javax.inject.Provider<T> {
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
          case 0: // dagger.hilt.android.internal.managers.ActivityRetainedComponentManager.Lifecycle
          return (T) dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();
          // Any other id is a wiring error and fails at once with an AssertionError.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * activity must be called with a non-null value before build; a null argument throws in
   * activity(), and an unset one throws in build.
   */
  private static final class ActivityComponentBuilder implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {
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
      this.activity = dagger.internal.Preconditions.checkNotNull(arg0);
      return this;
    }

    @Override
    public ActivityEntryPoint build() {
      dagger.internal.Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityComponentImpl(applicationComponent, componentImpl, activity);
    }
  }

  /**
   * Activity component that hands out the view-model factory and fragment builders, all tied to
   * the same retained component.
   */
  private static final class ActivityComponentImpl extends ActivityEntryPoint {
    private final ApplicationComponent applicationComponent;

    private final ActivityRetainedComponentImpl componentImpl;

    private final ActivityComponentImpl self = this;

    private ActivityComponentImpl(ApplicationComponent applicationComponent,
        ActivityRetainedComponentImpl componentImpl, Activity activityParam) {
      this.applicationComponent = applicationComponent;
      this.componentImpl = componentImpl;



    }

    /**
     * Does nothing; no members are injected into MelomaniaMainActivity here.
     */
    @Override
    public void inject(MelomaniaMainActivity arg0) {
    }

    @Override
    public dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Builds a new factory on each call from the Application, the set of view-model keys and a
      // fresh ViewModelComponentBuilder; Hilt uses the key set to decide which view models its
      // factory handles.
      return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(ApplicationContextModule_ProvideApplicationFactory.provideApplication(applicationComponent.applicationModule), provideActivityFeatures(), new ViewModelComponentBuilder(applicationComponent, componentImpl));
    }

    @Override
    public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentComponentBuilder(applicationComponent, componentImpl, self);
    }

    public Set<String> provideActivityFeatures() {
      // Holds a single key, from EqualizerViewModelKey.provide.
      return ImmutableSet.of(viewmodelkeys.EqualizerViewModelKey.provide());
    }
  }

  /**
   * build throws unless savedStateHandle was first given a non-null handle.
   */
  private static final class ViewModelComponentBuilder implements dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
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
      dagger.internal.Preconditions.checkBuilderRequirement(owner, SavedStateHandle.class);
      return new ViewModelComponentImpl(applicationComponent, componentImpl, owner);
    }

    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle arg0) {
      this.owner = dagger.internal.Preconditions.checkNotNull(arg0);
      return this;
    }
  }

  /**
   * A new instance is created for each view-model request built through the factory; its map is
   * how Hilt finds the provider by class name.
   */
  private static final class ViewModelComponentImpl extends ViewModelComponentBase {
    private final ApplicationComponent applicationComponent;

    private final ActivityRetainedComponentImpl componentImpl;

    private final ViewModelComponentImpl self = this;

    private javax.inject.Provider equalizerViewModelProvider;

    private ViewModelComponentImpl(ApplicationComponent applicationComponent,
        ActivityRetainedComponentImpl componentImpl, SavedStateHandle ownerParam) {
      this.applicationComponent = applicationComponent;
      this.componentImpl = componentImpl;


      initializeViewModels(ownerParam);

    }

    @Override
    public Map<String, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // The key must be the view model's fully qualified class name, since Hilt looks providers up
      // by it; renaming or moving EqualizerViewModel requires changing this string.
      return ImmutableMap.of("com.galvafen.melomania.viewmodels.equalizer.EqualizerViewModel", equalizerViewModelProvider);
    }

    private void initializeViewModels(final SavedStateHandle ownerParam) {
      // Not wrapped in DoubleCheck, so each get builds a new EqualizerViewModel.
      this.equalizerViewModelProvider = new EqualizerViewModelProvider(applicationComponent, componentImpl, self, 0);
    }

    /**
     * Builds view models for one ViewModelComponentImpl, choosing by id in the same way
     * SwitchProvider does.
     */
    private static final class EqualizerViewModelProvider<T> implements javax.inject.Provider<T> {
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
          // Combines one shared singleton, GetAudioSettingUseCaseImpl, with six use cases built
          // fresh for this view model; the fresh ones still share the cached repositories and
          // writers beneath them.
          return (T) new EqualizerViewModel(applicationComponent.getAudioSettingUseCaseImplProvider.get(), applicationComponent.getEqUiUseCaseImpl(), applicationComponent.eqCustomSelectedUseCaseImpl(), applicationComponent.audioPresetSelectedUseCaseImpl(), applicationComponent.chartChangeUseCaseImpl(), applicationComponent.saveCustomEqUseCaseImpl(), applicationComponent.resetCustomEqUseCaseImpl());
          // Any id other than 0 fails at once.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * fragment is required: a null argument throws in fragment(), and an unset one throws in build.
   */
  private static final class FragmentComponentBuilder implements dagger.hilt.android.internal.builders.FragmentComponentBuilder {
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
      this.fragment = dagger.internal.Preconditions.checkNotNull(arg0);
      return this;
    }

    @Override
    public FragmentEntryPoint build() {
      dagger.internal.Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentComponentImpl(applicationComponent, componentImpl, activityComponentImpl, fragment);
    }
  }

  /**
   * Fragment component that shares the activity's view-model factory.
   */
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
    public dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Fragments reuse the activity's factory, so they get view models from the same key set and
      // component chain.
      return activityComponentImpl.getHiltInternalFactoryFactory();
    }

    private final ActivityComponentImpl activityComponentImpl;

    private final ActivityRetainedComponentImpl componentImpl;
  }

  /**
   * A single class serves all eleven application-scoped bindings, and the id chooses which
   * constructor get runs. Every instance is placed behind DoubleCheck in initialize, so each case
   * runs at most once per component.
   */
  private static final class SwitchProvider<T> implements javax.inject.Provider<T> {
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
        // Dependencies come through the cached providers. Requesting id 0 first therefore triggers
        // case 1, which triggers case 2, which triggers case 3, so the database is built before
        // anything else.
        return (T) new GetAudioSettingUseCaseImpl(applicationComponent.localEqualizerRepositoryProvider.get());

        case 1: // app.audio.data.LocalEqualizerRepository
        return (T) new LocalEqualizerRepository(applicationComponent.audioSettingsLocalDataSourceImplProvider.get());

        case 2: // app.datasource.audio.AudioSettingsLocalDataSourceImpl
        return (T) new AudioSettingsLocalDataSourceImpl(applicationComponent.meloDatabaseProvider.get());

        case 3: // app.db.MeloDatabase
        // The database comes from DatabaseModuleFactory using the module and the application
        // Context; both data sources share this one instance through meloDatabaseProvider.
        return (T) dbmodule.DatabaseModuleFactory.provideDatabase(applicationComponent.dataModule, ApplicationContextModule_ProvideContextFactory.provideContext(applicationComponent.applicationModule));

        case 4: // customeqrepo.CustomEqRepositoryImpl
        return (T) new customeqrepo.CustomEqRepositoryImpl(applicationComponent.customEqLocalDataSourceImplProvider.get());

        case 5: // app.melvalio.data.CustomEqLocalDataSourceImpl
        // Uses the same cached database as case 2.
        return (T) new CustomEqLocalDataSourceImpl(applicationComponent.meloDatabaseProvider.get());

        case 6: // writer.SetHeadphonePresetUseCaseImpl
        // Has no dependencies.
        return (T) new writer.SetHeadphonePresetUseCaseImpl();

        case 7: // app.audiosetting.SetAudioSettingUseCaseImpl
        // Shares the same LocalEqualizerRepository as GetAudioSettingUseCaseImpl in case 0.
        return (T) new SetAudioSettingUseCaseImpl(applicationComponent.setHeadphonePresetUseCaseImplProvider.get(), applicationComponent.localEqualizerRepositoryProvider.get());

        case 8: // eqstate.ChartChangeFromCustomNotSavedImpl
        // eqBandsUseCase is called fresh here, but the result is cached by chartChangeFromCustomNotSavedImplProvider, so
        // it is built only once.
        return (T) new eqstate.ChartChangeFromCustomNotSavedImpl(applicationComponent.eqBandsUseCase(), applicationComponent.customEqRepositoryImplProvider.get(), new BandDiffer());

        case 9: // eqselect.ChartChangeFromCustomSavedImpl
        // Reuses the case 8 singleton rather than building its own strategy, but gets a fresh
        // EqCustomSelectedUseCaseImpl.
        return (T) new eqselect.ChartChangeFromCustomSavedImpl(applicationComponent.chartChangeFromCustomNotSavedImplProvider.get(), applicationComponent.customEqRepositoryImplProvider.get(), applicationComponent.eqCustomSelectedUseCaseImpl());

        case 10: // eqpreset.ChartChangeFromPresetUseCaseImpl
        // Reuses the case 7 and case 8 singletons; requesting this first builds both of them, and
        // the repository chains beneath them.
        return (T) new ChartChangeFromPresetUseCaseImpl(applicationComponent.setAudioSettingUseCaseImplProvider.get(), applicationComponent.chartChangeFromCustomNotSavedImplProvider.get(), applicationComponent.customEqRepositoryImplProvider.get());

        // An unknown id means a wiring error and fails at once.
        default: throw new AssertionError(id);
      }
    }
  }

  /**
   * Only applicationModule can be set. In this class dataModule is therefore null whenever build
   * runs, so build creates a default DatabaseModule.
   */
  public static final class Builder {
    private dagger.hilt.android.internal.modules.ApplicationContextModule applicationModule;

    private dbmodule.DatabaseModule dataModule;

    private Builder() {
    }

    public Builder applicationModule(dagger.hilt.android.internal.modules.ApplicationContextModule applicationModule) {
      // A null argument throws here rather than later in build.
      this.applicationModule = dagger.internal.Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public ApplicationComponentBase build() {
      // Throws if applicationModule was never set.
      dagger.internal.Preconditions.checkBuilderRequirement(applicationModule, dagger.hilt.android.internal.modules.ApplicationContextModule.class);
      if (dataModule == null) {
        this.dataModule = new dbmodule.DatabaseModule();
      }
      return new ApplicationComponent(applicationModule, dataModule);
    }
  }
}
