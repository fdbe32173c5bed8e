/*
 * Root of every tracking event: it holds one JSONObject that subclasses fill in their constructors
 * and that serves as the delivered content. On construction it asks the global helper for the core
 * component, injects its fields, then stamps the event name, type and a random id. Because the
 * injector replaces mJson, subclasses must write to mJson only after this constructor returns,
 * which Java's constructor order guarantees.
 */
package com.peltavio.internal.events.deliverables;

import com.peltavio.internal.PrimerActivityLifecycleHandler;
import com.peltavio.internal.PrimerGlobalHelper;
import com.peltavio.internal.dagger.CoreComponent;
import com.peltavio.internal.events.core.Deliverable;
import com.peltavio.internal.events.util.EventKeys;
import com.peltavio.internal.manager.SessionManager;

import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Named;

import org.json.JSONObject;

public abstract class BasePrimerEvent implements Deliverable{

    /**
     * Type tag that getType reports for every subclass.
     */
    public static final String DELIVERABLE = "PRIMER_EVENT";

    /**
     * The initializer keeps mJson non-null when no core component exists; when injection runs,
     * this object is discarded and the injected one is used.
     */
    @Inject @Named("tracking") protected JSONObject mJson = new JSONObject();

    @Inject PrimerActivityLifecycleHandler mPrimerActivityLifecycleHandler;
    @Inject SessionManager mSessionManager;

    /**
     * Parameter order is (type, name): eventType goes to EVENT_TYPE and eventName to EVENT.
     */
    public BasePrimerEvent(String eventType, String eventName){
        CoreComponent coreComponent = PrimerGlobalHelper.getInstance().getCoreComponent();
        // Without a core component, nothing is injected and EVENT, EVENT_TYPE and EVENT_ID are
        // never written. The lifecycle handler and session manager then stay null.
        if(coreComponent != null){
            try {
                // Injection must come before the puts below; otherwise the keys would be written
                // to the initializer object and then lost when mJson is replaced.
                coreComponent.inject(this);

                mJson.put(EventKeys.EVENT, eventName);
                mJson.put(EventKeys.EVENT_TYPE, eventType);
                // A fresh random UUID per instance, so every event carries its own id even when
                // the other fields match.
                mJson.put(EventKeys.EVENT_ID, UUID.randomUUID());
            }catch (Exception ignore){}

        }

    }

    @Override
    public String getContent() {
        return mJson.toString();
    }

    @Override
    public String getType() {
        return DELIVERABLE;
    }

    @Override
    public String getMetaData() {
        // Returns the EVENT value (the constructor's eventName), or null when the key was never
        // set, for example when no core component existed.
        String eventName = null;
        if(mJson != null){
            eventName = mJson.optString(EventKeys.EVENT, null);
        }
        return eventName;
    }

    @Override
    public String toString() {
        return mJson == null? super.toString() : mJson.toString();
    }

    public JSONObject getJson(){
        return mJson;
    }
}
