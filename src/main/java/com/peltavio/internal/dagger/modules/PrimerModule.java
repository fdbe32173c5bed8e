/*
 * Builds the SDK's managers and wires them to each other for injection, and includes
 * DatabaseModule for database objects. The base URL and project token from the constructor are
 * passed into the endpoint client, phone manager, event delivery handler, tracking JSON and a
 * named String binding. Events and session managers are added as listeners on the shared lifecycle
 * handler, and the dynamic-variable manager is added as an inventory listener on the purchase
 * manager. The tracking JSON is unscoped and is rebuilt from current device, user and attribution
 * state on each injection.
 */
package com.peltavio.internal.dagger.modules;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.peltavio.BuildConfig;
import com.peltavio.PrimerAttribution;
import com.peltavio.PrimerUser;
import dagger.Module;
import dagger.Provides;
import com.peltavio.internal.PrimerActivityLifecycleHandler;
import com.peltavio.internal.database.RemoteDataManager;
import com.peltavio.internal.events.Senden;
import com.peltavio.internal.events.handlers.PrimerEventDeliveryHandler;
import com.peltavio.internal.events.util.EventKeys;
import com.peltavio.internal.events.util.SendenOptions;
import com.peltavio.internal.manager.AttributionManager;
import com.peltavio.internal.manager.DynamicVariableManager;
import com.peltavio.internal.manager.EventsManager;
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
import com.peltavio.internal.session.SessionSharedPreferencesDataStore;
import com.peltavio.internal.user.PrimerUserSharedPreferencesDataStore;
import com.peltavio.internal.utils.JsonUtils;
import com.peltavio.internal.utils.log.PrimerLog;
import okhttp3.OkHttpClient;

import javax.inject.Named;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Module(includes = { DatabaseModule.class })
public class PrimerModule {

  // Name of the one private preferences file; the session, user, required-screen and attribution
  // stores all read the same SharedPreferences from provideSharedPrefs.
  private static final String PREF_FILE_NAME = "primer_prefs";
  private static final String TAG = "PrimerModule";

  // Qualifier under which providesToken binds the project token; an injection point needs @Named
  // with this value to get it instead of another String.
  public static final String TOKEN_NAME = "token";

  // Qualifier for the unscoped tracking JSONObject from provideCoreTrackingParameters.
  public final static String TRACKING_INJECTION = "tracking";

  private final String mToken;

  // the base url of the api you want to target
  private final String mBaseUrl;

  // Neither value is checked here; a null token or URL flows into every consumer listed above.
  public PrimerModule(String baseUrl, String projectToken) {
    mBaseUrl = baseUrl;
    mToken = projectToken;
  }

  // Override hook for the events manager; provideEventManager is final and calls this, so a
  // subclass can swap the instance but not skip its lifecycle registration.
  protected EventsManager createEventsManager(Context context, Senden senden) {
    return new EventsManager(context, senden);
  }

  // Override hook like createEventsManager; the session store is backed by the shared preferences
  // file.
  protected SessionManager createSessionManager(SharedPreferences prefs,
                                                PrimerActivityLifecycleHandler primerActivityLifecycleHandler) {
    return new SessionManager(new SessionSharedPreferencesDataStore(prefs), primerActivityLifecycleHandler);
  }

  @Provides
  @Singleton
  public AttributionManager provideAttributionManager(Context context,
                                               SharedPreferences prefs,
                                               DynamicVariableManager dynamicVariables,
                                               PrimerEndpointClient endpointClient) {
    AttributionManager manager = new AttributionManager(context, prefs, dynamicVariables, endpointClient);
    // Runs before the manager is returned, so every consumer gets an instance on which refreshAdId
    // has already been called.
    manager.refreshAdId();
    return manager;
  }

  // Not @Singleton, so each injection builds a new object holding the user and attribution values
  // current at that moment.
  @Provides
  @Named(TRACKING_INJECTION)
  public JSONObject provideCoreTrackingParameters(AttributionManager attribution,
                                           DeviceInfo device,
                                           UserManager user) {
    JSONObject tracking = new JSONObject();
    try {

      // Device fields are merged in first, so a later put with the same key replaces the device
      // value.
      JsonUtils.deepMerge(device.getJson(), tracking);

      // The key is set only when true; for a non-QA install it is absent rather than false.
      if (attribution.getIsQa()) {
        tracking.put("is_qa", true);
      }

      tracking.put(EventKeys.TOKEN, mToken);

      PrimerUser currentUser = user.getCurrentUser();
      // user_id is left out when there is no current user or that user has no ID.
      if (currentUser != null && currentUser.getUserId() != null) {
        tracking.put("user_id", currentUser.getUserId());
      }

      PrimerAttribution install = attribution.getInstallAttribution();
      PrimerAttribution returning = attribution.getLatestAttribution();

      // Each attribution block adds its three keys only when that attribution exists; a null field
      // in it leaves that key out, since put with a null value removes the mapping.
      if (install != null) {
        tracking.put(AttributionManager.PMRTrackingParametersInstallSourceKey, install.getSourceName());
        tracking.put(AttributionManager.PMRTrackingParametersInstallTargetingIDKey, install.getTargetingId());
        tracking.put(AttributionManager.PMRTrackingParametersInstallTargetingNameKey, install.getTargetingName());
      }

      if (returning != null) {
        tracking.put(AttributionManager.PMRTrackingParametersLatestSourceKey, returning.getSourceName());
        tracking.put(AttributionManager.PMRTrackingParametersLatestTargetingIDKey, returning.getTargetingId());
        tracking.put(AttributionManager.PMRTrackingParametersLatestTargetingNameKey, returning.getTargetingName());
      }
    } catch (JSONException e) {
      // The exception is only logged, so the caller gets whatever keys were added before the
      // failure, never null.
      PrimerLog.e(TAG, "Error constructing tracking events Json");
    }
    return tracking;
  }

  @Provides
  @Singleton
  public DeviceInfo provideDeviceInfo(Context context) {
    return new DeviceInfo(context);
  }

  @Provides
  @Singleton
  public DynamicVariableManager provideDynamicVariableManager(PurchaseManager purchaseManager,
                                                       ValidationManager validationManager) {
    DynamicVariableManager dynamicVariableManager = new DynamicVariableManager(validationManager);
    // Registered as a listener so purchase inventory changes reach the dynamic-variable manager;
    // the purchase manager holds that reference afterward.
    purchaseManager.addInventoryListener(dynamicVariableManager);
    return dynamicVariableManager;
  }

  @Provides
  @Singleton
  public PrimerEndpointClient provideEndpointClient(DeviceInfo deviceInfo,
                                             OkHttpClient.Builder clientBuilder) {
    // The endpoint client receives the shared OkHttp builder from CoreModule, which already
    // carries the encryption and user-agent interceptors.
    return new PrimerEndpointClient(mBaseUrl, mToken, deviceInfo, clientBuilder);
  }

  @Provides
  @Singleton
  public final EventsManager provideEventManager(Context context,
                                          Senden senden,
                                          PrimerActivityLifecycleHandler primerActivityLifecycleHandler) {
    EventsManager eventsHandler = createEventsManager(context, senden);
    primerActivityLifecycleHandler.addListener(eventsHandler);
    return eventsHandler;
  }

  @Provides
  @Singleton
  public FlowManager provideFlowManager(RemoteDataManager remoteDataManager,
                                 PrimerAssetManager assetManager,
                                 UserManager userManager,
                                 AttributionManager attribution) {
    return new FlowManager(remoteDataManager,
        assetManager,
        userManager,
        attribution);
  }

  @Provides
  @Singleton
  public PhoneManager providePhoneManager(PrimerEndpointClient endpointClient) {
    return new PhoneManager(endpointClient, mToken);
  }

  @Provides
  @Singleton
  public PurchaseManager providePurchaseManager(Application app) {
    return new PurchaseManager(app);
  }

  @Provides
  @Singleton
  public RequiredScreenManager provideRequiredScreensManager(SharedPreferences sharedPreferences) {
    return new RequiredScreenManager(new RequiredScreenManager.RequiredScreensSharedPrefsDataStore(sharedPreferences));
  }

  @Provides
  @Singleton
  public Senden provideSenden(Context context, PrimerEndpointClient endpointClient) {
    // Sends in batches of 30 with a delay setting of 5; logging is turned off on non-debug builds.
    SendenOptions sendenOptions = SendenOptions.builder().build();
    sendenOptions.setBatchSize(30);
    sendenOptions.setDelay(5);
    sendenOptions.setLoggerDisabled(!BuildConfig.DEBUG);
    sendenOptions.setLogLevel(Log.DEBUG);

    Senden senden = new Senden(context, sendenOptions);
    // The delivery handler sends events through the shared endpoint client with the project token.
    senden.registerDeliveryHandler(new PrimerEventDeliveryHandler(endpointClient, mToken));
    return senden;
  }

  @Provides
  @Singleton
  public final SessionManager provideSessionManager(SharedPreferences prefs,
                                             PrimerActivityLifecycleHandler primerActivityLifecycleHandler) {
    SessionManager sessionManager = createSessionManager(prefs, primerActivityLifecycleHandler);
    // Same pattern as provideEventManager: created through the hook, then registered so it
    // receives activity lifecycle callbacks.
    primerActivityLifecycleHandler.addListener(sessionManager);
    return sessionManager;
  }

  @Provides
  @Singleton
  public SharedPreferences provideSharedPrefs(Context context) {
    // MODE_PRIVATE keeps the file readable only by this app's user ID.
    return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
  }

  @Provides
  @Singleton
  public UserManager provideUserManager(DynamicVariableManager dynamicVariableManager,
                                 SharedPreferences prefs,
                                 PrimerEndpointClient endpointClient,
                                 EventsManager eventsManager) {
    return new UserManager(dynamicVariableManager,
            new PrimerUserSharedPreferencesDataStore(prefs), endpointClient, eventsManager);
  }

  @Provides
  @Singleton
  public ValidationManager provideValidationManager(PhoneManager phoneManager) {
    return new ValidationManager(phoneManager);
  }

  @Provides
  @Singleton
  public FacebookManager providesFacebookManager(Context context) {

    FacebookManager wrapper;

    // The Facebook SDK is optional; probe for its classes before touching it.
    try {
      // Each lookup throws ClassNotFoundException if the class is absent; NoClassDefFoundError
      // covers a class that is found but cannot be linked.
      Class.forName("com.facebook.login.LoginManager");
      Class.forName("com.facebook.AccessToken");
      Class.forName("com.facebook.CallbackManager");

      // If above classes are loaded, it's safe to proceed
      FacebookSdk.sdkInitialize(context);

      CallbackManager callback = CallbackManager.Factory.create();
      LoginManager loginManager = LoginManager.getInstance();

      wrapper = new FacebookManager(callback, loginManager);
    } catch (ClassNotFoundException | NoClassDefFoundError e) {
      PrimerLog.d(TAG, "Facebook SDK not included in client app");
      // Fallback keeps this binding non-null, but the manager then holds a null callback manager
      // and login manager, which its users must handle.
      wrapper = new FacebookManager(null, null);
    }

    return wrapper;
  }

  @Provides
  @Singleton
  public PrimerAssetManager providesPrimerAssetManager(Context context) {
    return new PrimerAssetManager(context.getResources());
  }

  // bind Token
  @Named(TOKEN_NAME)
  @Singleton
  @Provides
  public String providesToken() {
    // Returns the same token given to the constructor, under the token qualifier.
    return mToken;
  }
}
