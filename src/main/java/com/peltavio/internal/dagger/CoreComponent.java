/*
 * Declares the library's single dependency graph. The @Singleton scope ties every scoped binding
 * from the listed modules to one component instance, so everything that instance injects shares
 * the same managers. Callers either pass an object to one of the inject overloads, which fills its
 * injectable fields, or read one of the four managers directly through the getters.
 */
package com.peltavio.internal.dagger;

import com.peltavio.activity.PrimerExperienceDaggerHolder;
import com.peltavio.activity.PrimerExperienceLaunchDaggerHolder;
import dagger.Component;
import com.peltavio.internal.LaunchAsyncTask;
import com.peltavio.internal.PrimerGlobalHelper;
import com.peltavio.internal.conductor.controller.ScreenController;
import com.peltavio.internal.dagger.modules.CoreModule;
import com.peltavio.internal.dagger.modules.PrimerModule;
import com.peltavio.internal.events.deliverables.BasePrimerEvent;
import com.peltavio.internal.manager.AttributionManager;
import com.peltavio.internal.manager.DynamicVariableManager;
import com.peltavio.internal.manager.EventsManager;
import com.peltavio.internal.manager.ExperienceManager;
import com.peltavio.internal.manager.FlowManager;
import com.peltavio.internal.ui.views.widgets.PrimerPhonePinInput;
import com.peltavio.internal.user.SyncUserDataAsyncTask;

import javax.inject.Singleton;

/**
 * Scoped bindings live as long as the component instance, so building a second component yields a
 * second, separate set of managers.
 */
@Singleton
@Component(modules = {CoreModule.class, PrimerModule.class})
public interface CoreComponent {

    void inject(PrimerPhonePinInput primerPhonePinInput);

    void inject(PrimerExperienceDaggerHolder holder);

    void inject(PrimerExperienceLaunchDaggerHolder holder);

    void inject(LaunchAsyncTask launchAsyncTask);

    // The holder type nested in LaunchAsyncTask has its own overload, because injection is
    // resolved by the declared parameter type, not by the runtime class.
    void inject(LaunchAsyncTask.DaggerHolder launchAsyncTask);

    void inject(PrimerGlobalHelper primerGlobalHelper);

    void inject(ScreenController screenController);

    void inject(BasePrimerEvent baseEvent);

    void inject(ExperienceManager executionContext);

    void inject(SyncUserDataAsyncTask.DaggerHolder syncTaskHolder);

    // Each getter returns the scoped instance, building it and whatever it depends on the first
    // time it is asked for.
    AttributionManager getAttributionManager();

    DynamicVariableManager getDynamicVariableManager();

    EventsManager getEventsManager();

    FlowManager getFlowManager();

}
