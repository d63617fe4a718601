/*
 * A test helper that does the system's service work. Services are built with Robolectric, cached
 * by class in creation order, and registered so that bindService with a declared action gets each
 * service's binder. deliver takes started intents from the shadow application and feeds them to
 * onStartCommand, and await repeats that until a condition holds. shutdown destroys the services
 * in creation order and forgets them, so a later service call builds fresh instances.
 */
package com.mivorio.dev86290.app271088;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the Android system's part under Robolectric, which runs no service by itself: creates the
 * app's real services, makes binds reach them, and hands each service the intents that the app
 * starts it with (an IntentService's worker is run until it is idle).
 */
public final class AndroidSystem {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * LinkedHashMap keeps creation order, which shutdown follows when destroying services.
     */
    private final Map<Class<?>, Service> services = new LinkedHashMap<>();
    /**
     * Shared across all services, so every delivered start gets a distinct id.
     */
    private int startId;

    /**
     * The running instance of a service, created (and made bindable) on first use. A service that
     * binds another one in onCreate (AudioService binds AudioCacheService) comes after it.
     */
    public <T extends Service> T service(Class<T> type) {
        Service service = services.get(type);
        if (service == null) {
            service = Robolectric.buildService(type).create().get();
            services.put(type, service);
            // A bind reaches the service with any of the actions that it declares.
            ComponentName component = new ComponentName(app, type);
            // The binder from this single onBind call is reused for every action registered below.
            IBinder binder = service.onBind(new Intent(app, type));
            for (Field field : type.getDeclaredFields()) {
                // Any static String field is a candidate, but only values containing ".action."
                // are registered, so other string constants are skipped.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                    field.setAccessible(true);
                    String action;
                    try {
                        action = (String) field.get(null);
                    } catch (IllegalAccessException e) {
                        // Rethrown unchecked so that service() need not declare the reflective
                        // exception.
                        throw new AssertionError(e);
                    }
                    if (action.contains(".action.")) {
                        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                                new Intent(action, null, app, type), component, binder);
                    }
                }
            }
        }
        return type.cast(service);
    }

    /** Hands every started intent to its service, running the main looper in between, until none is left. */
    @SuppressWarnings("unchecked")
    public void deliver() throws Exception {
        // The 200-round cap stops services that keep starting each other from looping forever;
        // deliver then returns without reporting what is left.
        for (int round = 0; round < 200; round++) {
            // Idling first runs queued main-thread work, which may start further services.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            // Started intents must name their component explicitly, because the service class is
            // taken from it.
            Service service = service((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()));
            service.onStartCommand(intent, 0, ++startId);
            // An IntentService's onStartCommand only queues the intent for its worker looper;
            // idling that private looper runs onHandleIntent right away.
            if (service instanceof IntentService) {
                Field looper = IntentService.class.getDeclaredField("mServiceLooper");
                looper.setAccessible(true);
                shadowOf((Looper) looper.get(service)).idle();
            }
        }
    }

    /** Runs deliver() until the condition holds or the time is up; for work on the services' own threads. */
    public boolean await(java.util.function.BooleanSupplier condition, long millis) throws Exception {
        // The deadline uses wall-clock time, and the condition is always checked at least once,
        // after a first deliver.
        long end = System.currentTimeMillis() + millis;
        do {
            deliver();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The short sleep gives the services' own threads time to progress between rounds.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Destroys the services that were created, as the system does when the app goes. */
    public void shutdown() {
        for (Service service : services.values()) {
            service.onDestroy();
        }
        // Cleared so that a later service() call creates new instances instead of returning
        // destroyed ones.
        services.clear();
    }
}
