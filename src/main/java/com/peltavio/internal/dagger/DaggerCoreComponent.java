/*
 * Implements CoreComponent by wiring module factories into a fixed graph of providers once, at
 * construction, and then serving injection and lookup requests from that graph. The Builder
 * collects the three modules and hands itself to initialize, which creates each provider in
 * dependency order. Every provider except the core tracking parameters one is wrapped in
 * DoubleCheck, so its object is built on the first get() and shared afterwards. The
 * MembersInjector fields bundle the providers each injectable type needs. Each inject overload
 * delegates to the matching injector, and each getter calls get() on the matching provider.
 */
package com.peltavio.internal.dagger;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.peltavio.activity.PrimerExperienceDaggerHolder;
import com.peltavio.activity.PrimerExperienceDaggerHolder_MembersInjector;
import com.peltavio.activity.PrimerExperienceLaunchDaggerHolder;
import com.peltavio.activity.PrimerExperienceLaunchDaggerHolder_MembersInjector;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;
import com.peltavio.internal.LaunchAsyncTask;
import com.peltavio.internal.LaunchAsyncTask_DaggerHolder_MembersInjector;
import com.peltavio.internal.PrimerActivityLifecycleHandler;
import com.peltavio.internal.PrimerGlobalHelper;
import com.peltavio.internal.PrimerGlobalHelper_MembersInjector;
import com.peltavio.internal.conductor.controller.ScreenController;
import com.peltavio.internal.conductor.controller.ScreenController_MembersInjector;
import com.peltavio.internal.dagger.modules.CoreModule;
import com.peltavio.internal.dagger.modules.CoreModule_ProvideApplicationFactory;
import com.peltavio.internal.dagger.modules.CoreModule_ProvideContextFactory;
import com.peltavio.internal.dagger.modules.CoreModule_ProvideLifecycleHandlerFactory;
import com.peltavio.internal.dagger.modules.CoreModule_ProvideOkHttpClientBuilderFactory;
import com.peltavio.internal.dagger.modules.DatabaseModule;
import com.peltavio.internal.dagger.modules.DatabaseModule_ProvidesDatabaseManagerFactory;
import com.peltavio.internal.dagger.modules.DatabaseModule_ProvidesNetworkDataManagerFactory;
import com.peltavio.internal.dagger.modules.PrimerModule;
import com.peltavio.internal.dagger.modules.PrimerModule_ProvideAttributionManagerFactory;
import com.peltavio.internal.dagger.modules.PrimerModule_ProvideCoreTrackingParametersFactory;
import com.peltavio.internal.dagger.modules.PrimerModule_ProvideDeviceInfoFactory;
import com.peltavio.internal.dagger.modules.PrimerModule_ProvideDynamicVariableManagerFactory;
import com.peltavio.internal.dagger.modules.PrimerModule_ProvideEndpointClientFactory;
import com.peltavio.internal.dagger.modules.PrimerModule_ProvideEventManagerFactory;
import com.peltavio.internal.dagger.modules.PrimerModule_ProvideFlowManagerFactory;
import com.peltavio.internal.dagger.modules.PrimerModule_ProvidePhoneManagerFactory;
import com.peltavio.internal.dagger.modules.PrimerModule_ProvidePurchaseManagerFactory;
import com.peltavio.internal.dagger.modules.PrimerModule_ProvideRequiredScreensManagerFactory;
import com.peltavio.internal.dagger.modules.PrimerModule_ProvideSendenFactory;
import com.peltavio.internal.dagger.modules.PrimerModule_ProvideSessionManagerFactory;
import com.peltavio.internal.dagger.modules.PrimerModule_ProvideSharedPrefsFactory;
import com.peltavio.internal.dagger.modules.PrimerModule_ProvideUserManagerFactory;
import com.peltavio.internal.dagger.modules.PrimerModule_ProvideValidationManagerFactory;
import com.peltavio.internal.dagger.modules.PrimerModule_ProvidesFacebookManagerFactory;
import com.peltavio.internal.dagger.modules.PrimerModule_ProvidesPrimerAssetManagerFactory;
import com.peltavio.internal.dagger.modules.PrimerModule_ProvidesTokenFactory;
import com.peltavio.internal.database.DatabaseManager;
import com.peltavio.internal.database.RemoteDataManager;
import com.peltavio.internal.events.Senden;
import com.peltavio.internal.events.deliverables.BasePrimerEvent;
import com.peltavio.internal.events.deliverables.BasePrimerEvent_MembersInjector;
import com.peltavio.internal.manager.AttributionManager;
import com.peltavio.internal.manager.DynamicVariableManager;
import com.peltavio.internal.manager.EventsManager;
import com.peltavio.internal.manager.ExperienceManager;
import com.peltavio.internal.manager.ExperienceManager_MembersInjector;
import com.peltavio.internal.manager.FacebookManager;
import com.peltavio.internal.manager.FlowManager;
import com.peltavio.internal.manager.PhoneManager;
import com.peltavio.internal.manager.PrimerAssetManager;
import com.peltavio.internal.manager.PurchaseManager;
import com.peltavio.internal.manager.RequiredScreenManager;
import com.peltavio.internal.manager.SessionManager;
import com.peltavio.internal.manager.UserManager;
import com.peltavio.internal.manager.ValidationManager;
import com.peltavio.internal.model.DeviceInfo;
import com.peltavio.internal.network.PrimerEndpointClient;
import com.peltavio.internal.ui.views.widgets.PrimerPhonePinInput;
import com.peltavio.internal.ui.views.widgets.PrimerPhonePinInput_MembersInjector;
import com.peltavio.internal.user.SyncUserDataAsyncTask;
import com.peltavio.internal.user.SyncUserDataAsyncTask_DaggerHolder_MembersInjector;
import okhttp3.OkHttpClient;

import javax.inject.Provider;

import org.json.JSONObject;

/**
 * Instances come only from Builder.build(), because the constructor is private.
 */
public final class DaggerCoreComponent implements CoreComponent {
  /**
   * The provider fields are written once in initialize and never reassigned, so all injections and
   * getters on one instance share the same graph.
   */
  private Provider<String> providesTokenProvider;

  private Provider<Application> provideApplicationProvider;

  private Provider<PurchaseManager> providePurchaseManagerProvider;

  private Provider<Context> provideContextProvider;

  private Provider<DeviceInfo> provideDeviceInfoProvider;

  private Provider<OkHttpClient.Builder> provideOkHttpClientBuilderProvider;

  private Provider<PrimerEndpointClient> provideEndpointClientProvider;

  private Provider<PhoneManager> providePhoneManagerProvider;

  private Provider<ValidationManager> provideValidationManagerProvider;

  private Provider<DynamicVariableManager> provideDynamicVariableManagerProvider;

  private Provider<SharedPreferences> provideSharedPrefsProvider;

  private Provider<Senden> provideSendenProvider;

  private Provider<PrimerActivityLifecycleHandler> provideLifecycleHandlerProvider;

  private Provider<EventsManager> provideEventManagerProvider;

  private Provider<UserManager> provideUserManagerProvider;

  private Provider<FacebookManager> providesFacebookManagerProvider;

  private Provider<SessionManager> provideSessionManagerProvider;

  private Provider<AttributionManager> provideAttributionManagerProvider;

  private Provider<DatabaseManager> providesDatabaseManagerProvider;

  private Provider<RemoteDataManager> providesNetworkDataManagerProvider;

  /**
   * The MembersInjector fields hold a fixed list of providers, one per injectable member of the
   * target type. injectMembers pulls a value from each provider at call time rather than at
   * construction.
   */
  private MembersInjector<PrimerExperienceDaggerHolder>
      primerExperienceDaggerHolderMembersInjector;

  private Provider<RequiredScreenManager> provideRequiredScreensManagerProvider;

  private MembersInjector<PrimerExperienceLaunchDaggerHolder>
      primerExperienceLaunchDaggerHolderMembersInjector;

  private Provider<PrimerAssetManager> providesPrimerAssetManagerProvider;

  private Provider<FlowManager> provideFlowManagerProvider;

  /**
   * Both nested holder types are called DaggerHolder, so this field serves LaunchAsyncTask's
   * holder and daggerHolderMembersInjector2 serves SyncUserDataAsyncTask's.
   */
  private MembersInjector<LaunchAsyncTask.DaggerHolder> daggerHolderMembersInjector;

  private MembersInjector<ExperienceManager> experienceManagerMembersInjector;

  /**
   * This provider has no DoubleCheck wrapper, so each get() goes back to the module factory
   * instead of returning a cached object.
   */
  private Provider<JSONObject> provideCoreTrackingParametersProvider;

  private MembersInjector<BasePrimerEvent> basePrimerEventMembersInjector;

  private MembersInjector<PrimerGlobalHelper> primerGlobalHelperMembersInjector;

  private MembersInjector<ScreenController> screenControllerMembersInjector;

  private MembersInjector<PrimerPhonePinInput> primerPhonePinInputMembersInjector;

  private MembersInjector<SyncUserDataAsyncTask.DaggerHolder> daggerHolderMembersInjector2;

  /**
   * build() has already checked that all three modules are present, so initialize can read them
   * without null checks.
   */
  private DaggerCoreComponent(Builder builder) {
    // The assert only runs when the JVM has assertions enabled, and the null case cannot arise
    // through build() in any event.
    assert builder != null;
    initialize(builder);
  }

  /**
   * A fresh Builder has no modules set, so all three setters must be called before build()
   * succeeds.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Statement order matters here. Each factory's create receives the provider fields by value, so
   * a provider must be assigned before any later statement passes it along; reordering would hand
   * a null provider into the graph.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // DoubleCheck.provider memoizes its delegate. The first get() calls the module factory under a
    // lock, and every later get() returns that same object, which gives the @Singleton lifetime.
    this.providesTokenProvider =
        DoubleCheck.provider(PrimerModule_ProvidesTokenFactory.create(builder.primerModule));

    this.provideApplicationProvider =
        DoubleCheck.provider(CoreModule_ProvideApplicationFactory.create(builder.coreModule));

    // The purchase manager depends only on the application provider, so that provider is assigned
    // just above.
    this.providePurchaseManagerProvider =
        DoubleCheck.provider(
            PrimerModule_ProvidePurchaseManagerFactory.create(
                builder.primerModule, provideApplicationProvider));

    this.provideContextProvider =
        DoubleCheck.provider(CoreModule_ProvideContextFactory.create(builder.coreModule));

    this.provideDeviceInfoProvider =
        DoubleCheck.provider(
            PrimerModule_ProvideDeviceInfoFactory.create(
                builder.primerModule, provideContextProvider));

    this.provideOkHttpClientBuilderProvider =
        DoubleCheck.provider(CoreModule_ProvideOkHttpClientBuilderFactory.create(builder.coreModule));

    // The endpoint client needs both the device info and the OkHttp builder, so these two are
    // assigned first; device info itself needs the context provider, set earlier still.
    this.provideEndpointClientProvider =
        DoubleCheck.provider(
            PrimerModule_ProvideEndpointClientFactory.create(
                builder.primerModule,
                provideDeviceInfoProvider,
                provideOkHttpClientBuilderProvider));

    this.providePhoneManagerProvider =
        DoubleCheck.provider(
            PrimerModule_ProvidePhoneManagerFactory.create(
                builder.primerModule, provideEndpointClientProvider));

    this.provideValidationManagerProvider =
        DoubleCheck.provider(
            PrimerModule_ProvideValidationManagerFactory.create(
                builder.primerModule, providePhoneManagerProvider));

    // As an example of a chain, the first get() here builds the purchase manager (from the
    // application) and the validation manager. The validation manager needs the phone manager,
    // which needs the endpoint client, which in turn needs device info and the OkHttp builder.
    this.provideDynamicVariableManagerProvider =
        DoubleCheck.provider(
            PrimerModule_ProvideDynamicVariableManagerFactory.create(
                builder.primerModule,
                providePurchaseManagerProvider,
                provideValidationManagerProvider));

    this.provideSharedPrefsProvider =
        DoubleCheck.provider(
            PrimerModule_ProvideSharedPrefsFactory.create(
                builder.primerModule, provideContextProvider));

    this.provideSendenProvider =
        DoubleCheck.provider(
            PrimerModule_ProvideSendenFactory.create(
                builder.primerModule, provideContextProvider, provideEndpointClientProvider));

    this.provideLifecycleHandlerProvider =
        DoubleCheck.provider(CoreModule_ProvideLifecycleHandlerFactory.create(builder.coreModule));

    // The event manager shares the single Senden, context and lifecycle handler with every other
    // consumer of those providers, rather than receiving its own copies.
    this.provideEventManagerProvider =
        DoubleCheck.provider(
            PrimerModule_ProvideEventManagerFactory.create(
                builder.primerModule,
                provideContextProvider,
                provideSendenProvider,
                provideLifecycleHandlerProvider));

    // The user manager depends on the dynamic variable, shared preferences, endpoint and event
    // managers, so it is created after all four.
    this.provideUserManagerProvider =
        DoubleCheck.provider(
            PrimerModule_ProvideUserManagerFactory.create(
                builder.primerModule,
                provideDynamicVariableManagerProvider,
                provideSharedPrefsProvider,
                provideEndpointClientProvider,
                provideEventManagerProvider));

    this.providesFacebookManagerProvider =
        DoubleCheck.provider(
            PrimerModule_ProvidesFacebookManagerFactory.create(
                builder.primerModule, provideContextProvider));

    this.provideSessionManagerProvider =
        DoubleCheck.provider(
            PrimerModule_ProvideSessionManagerFactory.create(
                builder.primerModule, provideSharedPrefsProvider, provideLifecycleHandlerProvider));

    this.provideAttributionManagerProvider =
        DoubleCheck.provider(
            PrimerModule_ProvideAttributionManagerFactory.create(
                builder.primerModule,
                provideContextProvider,
                provideSharedPrefsProvider,
                provideDynamicVariableManagerProvider,
                provideEndpointClientProvider));

    // The database module sits apart from the primer and core modules: it supplies the database
    // manager, and the remote data manager is built on top of it.
    this.providesDatabaseManagerProvider =
        DoubleCheck.provider(DatabaseModule_ProvidesDatabaseManagerFactory.create(builder.databaseModule));

    // The remote data manager takes the DoubleCheck-wrapped database manager, so both share the
    // one database manager instance.
    this.providesNetworkDataManagerProvider =
        DoubleCheck.provider(DatabaseModule_ProvidesNetworkDataManagerFactory.create(builder.databaseModule, providesDatabaseManagerProvider));

    // The activity holder receives eleven values, all drawn from the shared singletons above.
    // Injecting two holders therefore gives them the same manager objects.
    this.primerExperienceDaggerHolderMembersInjector =
        PrimerExperienceDaggerHolder_MembersInjector.create(
            providesTokenProvider,
            provideUserManagerProvider,
            providesFacebookManagerProvider,
            providePurchaseManagerProvider,
            provideEventManagerProvider,
            provideSessionManagerProvider,
            provideDynamicVariableManagerProvider,
            provideAttributionManagerProvider,
            providesNetworkDataManagerProvider,
            provideValidationManagerProvider,
            provideLifecycleHandlerProvider);

    this.provideRequiredScreensManagerProvider =
        DoubleCheck.provider(
            PrimerModule_ProvideRequiredScreensManagerFactory.create(
                builder.primerModule, provideSharedPrefsProvider));

    // The required screens provider is assigned just before this injector because the launch
    // holder is the first consumer that needs it.
    this.primerExperienceLaunchDaggerHolderMembersInjector =
        PrimerExperienceLaunchDaggerHolder_MembersInjector.create(
            provideUserManagerProvider,
            provideSessionManagerProvider,
            provideRequiredScreensManagerProvider);

    this.providesPrimerAssetManagerProvider =
        DoubleCheck.provider(
            PrimerModule_ProvidesPrimerAssetManagerFactory.create(
                builder.primerModule, provideContextProvider));

    // The flow manager comes last among the managers because it depends on the remote data, asset,
    // user and attribution providers, all of which are assigned above.
    this.provideFlowManagerProvider =
        DoubleCheck.provider(
            PrimerModule_ProvideFlowManagerFactory.create(
                builder.primerModule,
                providesNetworkDataManagerProvider,
                providesPrimerAssetManagerProvider,
                provideUserManagerProvider,
                provideAttributionManagerProvider));

    // The LaunchAsyncTask holder receives twelve values, covering most of the graph, including the
    // token string and the required screens manager.
    this.daggerHolderMembersInjector =
        LaunchAsyncTask_DaggerHolder_MembersInjector.create(
            provideEndpointClientProvider,
            provideFlowManagerProvider,
            providesNetworkDataManagerProvider,
            provideAttributionManagerProvider,
            providePurchaseManagerProvider,
            provideUserManagerProvider,
            providesFacebookManagerProvider,
            provideEventManagerProvider,
            provideDeviceInfoProvider,
            provideSessionManagerProvider,
            providesTokenProvider,
            provideRequiredScreensManagerProvider);

    this.experienceManagerMembersInjector =
        ExperienceManager_MembersInjector.create(
            providesFacebookManagerProvider,
            provideDynamicVariableManagerProvider,
            provideFlowManagerProvider,
            provideValidationManagerProvider,
            provideUserManagerProvider,
            providePurchaseManagerProvider,
            provideEventManagerProvider,
            provideSessionManagerProvider,
            provideRequiredScreensManagerProvider);

    // No DoubleCheck wrapper here, so each BasePrimerEvent injection calls the factory again. The
    // attribution, device and user inputs are still the shared singletons.
    this.provideCoreTrackingParametersProvider =
        PrimerModule_ProvideCoreTrackingParametersFactory.create(
            builder.primerModule,
            provideAttributionManagerProvider,
            provideDeviceInfoProvider,
            provideUserManagerProvider);

    // Each event gets its tracking parameters from the unwrapped provider above, plus the shared
    // lifecycle handler and session manager.
    this.basePrimerEventMembersInjector =
        BasePrimerEvent_MembersInjector.create(
            provideCoreTrackingParametersProvider,
            provideLifecycleHandlerProvider,
            provideSessionManagerProvider);

    this.primerGlobalHelperMembersInjector =
        PrimerGlobalHelper_MembersInjector.create(
            providesFacebookManagerProvider,
            provideUserManagerProvider,
            provideValidationManagerProvider,
            provideEventManagerProvider,
            provideAttributionManagerProvider,
            providesTokenProvider,
            provideDeviceInfoProvider,
            provideSessionManagerProvider,
            providesNetworkDataManagerProvider,
            provideRequiredScreensManagerProvider);

    this.screenControllerMembersInjector =
        ScreenController_MembersInjector.create(
            provideFlowManagerProvider,
            provideValidationManagerProvider,
            provideEventManagerProvider);

    this.primerPhonePinInputMembersInjector =
        PrimerPhonePinInput_MembersInjector.create(providePhoneManagerProvider);

    // The SyncUserDataAsyncTask holder gets the endpoint client, user manager, token, device info
    // and attribution manager from the same singletons the launch holder uses.
    this.daggerHolderMembersInjector2 =
        SyncUserDataAsyncTask_DaggerHolder_MembersInjector.create(
            provideEndpointClientProvider,
            provideUserManagerProvider,
            providesTokenProvider,
            provideDeviceInfoProvider,
            provideAttributionManagerProvider);
  }

  @Override
  public void inject(final ScreenController screenController) {
    screenControllerMembersInjector.injectMembers(screenController);
  }

  @Override
  public void inject(final PrimerGlobalHelper primerGlobalHelper) {
    primerGlobalHelperMembersInjector.injectMembers(primerGlobalHelper);
  }

  @Override
  public void inject(final ExperienceManager executionContext) {
    experienceManagerMembersInjector.injectMembers(executionContext);
  }

  /**
   * MembersInjectors.noOp() leaves the passed object untouched, so calling this overload fills no
   * fields of LaunchAsyncTask. The values arrive through the DaggerHolder overload instead.
   */
  @Override
  public void inject(final LaunchAsyncTask launchAsyncTask) {
    MembersInjectors.<LaunchAsyncTask>noOp().injectMembers(launchAsyncTask);
  }

  @Override
  public void inject(final PrimerExperienceDaggerHolder holder) {
    primerExperienceDaggerHolderMembersInjector.injectMembers(holder);
  }

  @Override
  public void inject(final PrimerExperienceLaunchDaggerHolder holder) {
    primerExperienceLaunchDaggerHolderMembersInjector.injectMembers(holder);
  }

  @Override
  public void inject(final LaunchAsyncTask.DaggerHolder launchAsyncTask) {
    daggerHolderMembersInjector.injectMembers(launchAsyncTask);
  }

  @Override
  public void inject(final BasePrimerEvent baseEvent) {
    basePrimerEventMembersInjector.injectMembers(baseEvent);
  }

  /**
   * The first call to any getter may build a chain of managers. getAttributionManager, for
   * instance, also builds context, shared preferences, the dynamic variable manager and the
   * endpoint client if none has been requested yet.
   */
  @Override
  public AttributionManager getAttributionManager() {
    return provideAttributionManagerProvider.get();
  }

  /**
   * This returns the same instance that was injected into holders, helpers and the experience
   * manager, because the provider is memoized.
   */
  @Override
  public DynamicVariableManager getDynamicVariableManager() {
    return provideDynamicVariableManagerProvider.get();
  }

  @Override
  public EventsManager getEventsManager() {
    return provideEventManagerProvider.get();
  }

  @Override
  public FlowManager getFlowManager() {
    // The first call builds the flow manager along with its remote data, asset, user and
    // attribution dependencies. Later calls return that same object.
    return provideFlowManagerProvider.get();
  }

  @Override
  public void inject(PrimerPhonePinInput primerPhonePinInput) {
    primerPhonePinInputMembersInjector.injectMembers(primerPhonePinInput);
  }

  @Override
  public void inject(SyncUserDataAsyncTask.DaggerHolder syncTaskHolder) {
    daggerHolderMembersInjector2.injectMembers(syncTaskHolder);
  }

  /**
   * All three modules are required. Each setter rejects null right away, and build() rejects any
   * module that was never set.
   */
  public static final class Builder {
    private PrimerModule primerModule;

    private CoreModule coreModule;

    private DatabaseModule databaseModule;

    private Builder() {}

    /**
     * The checks run in a fixed order, so when several modules are missing, the exception names
     * the primer module first, then the core module, then the database module.
     */
    public CoreComponent build() {
      if (primerModule == null) {
        throw new IllegalStateException(
            PrimerModule.class.getCanonicalName() + " must be set");
      }
      if (coreModule == null) {
        throw new IllegalStateException(
            CoreModule.class.getCanonicalName() + " must be set");
      }
      if (databaseModule == null) {
        throw new IllegalStateException(
            DatabaseModule.class.getCanonicalName() + " must be set");
      }
      // The constructor runs initialize immediately, but DoubleCheck defers each module call until
      // the first get(), so no manager exists yet when build() returns.
      return new DaggerCoreComponent(this);
    }

    public Builder primerModule(PrimerModule primerModule) {
      // Preconditions.checkNotNull throws NullPointerException on null, so a null module fails
      // here rather than later in build().
      this.primerModule = Preconditions.checkNotNull(primerModule);
      return this;
    }

    public Builder coreModule(CoreModule coreModule) {
      // Calling a setter again replaces the earlier module, and only the last value reaches the
      // component.
      this.coreModule = Preconditions.checkNotNull(coreModule);
      return this;
    }

    public Builder databaseModule(DatabaseModule databaseModule) {
      // The database module is supplied the same way as the other two, and build() checks it last.
      this.databaseModule = Preconditions.checkNotNull(databaseModule);
      return this;
    }
  }
}
