/*
 * Supplies app-wide Android and networking objects from the Application given to the constructor:
 * the Application, its application Context, a main-looper Handler, one activity lifecycle handler
 * and an OkHttp builder with two interceptors. The lifecycle handler is created and registered
 * with the Application inside the constructor, so it gets activity callbacks as soon as the module
 * exists, and provideLifecycleHandler returns that same instance.
 */
package com.peltavio.internal.dagger.modules;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import dagger.Module;
import dagger.Provides;
import com.peltavio.internal.PrimerActivityLifecycleHandler;
import com.peltavio.internal.network.interceptor.PrimerEncryptionInterceptor;
import com.peltavio.internal.network.interceptor.UserAgentInterceptor;
import okhttp3.OkHttpClient;

import javax.inject.Singleton;

@Module
public class CoreModule {

  private Application mApp;
  private final PrimerActivityLifecycleHandler mPrimerActivityLifecycleHandler;

  public CoreModule(Application app) {
    mApp = app;
    mPrimerActivityLifecycleHandler = createPrimerActivityLifecycleHandler();
    mApp.registerActivityLifecycleCallbacks(mPrimerActivityLifecycleHandler);
  }

  /**
   * Called from the constructor, so an override runs before subclass field initializers and must
   * not rely on subclass fields.
   */
  protected PrimerActivityLifecycleHandler createPrimerActivityLifecycleHandler() {
    return new PrimerActivityLifecycleHandler();
  }

  @Provides
  @Singleton
  public Application provideApplication() {
    return mApp;
  }

  @Provides
  @Singleton
  public Context provideContext() {
    return mApp.getApplicationContext();
  }

  @Provides
  @Singleton
  public PrimerActivityLifecycleHandler provideLifecycleHandler() {
    return mPrimerActivityLifecycleHandler;
  }

  @Provides
  @Singleton
  public Handler provideMainHandler() {
    return new Handler(Looper.getMainLooper());
  }

  @Provides
  @Singleton
  public OkHttpClient.Builder provideOkHttpClientBuilder() {
    // Application interceptors run in the order added, so the encryption interceptor sees each
    // request before the user-agent one.
    return new OkHttpClient.Builder()
        .addInterceptor(new PrimerEncryptionInterceptor())
        .addInterceptor(new UserAgentInterceptor());
  }
}
