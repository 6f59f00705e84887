/*
 * Wraps a CrashlyticsRegistrar as one ComponentFactory that builds FirebaseCrashlytics. create
 * walks the registrar's components in order, picks the first that provides FirebaseCrashlytics as
 * an unqualified interface, and runs that component's own factory with the given container. If no
 * component matches, it throws IllegalStateException.
 */
package unnamed;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.Qualified;
import com.google.firebase.crashlytics.CrashlyticsRegistrar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class CrashlyticsComponentFactory implements ComponentFactory {
    public final CrashlyticsRegistrar registrar;

    public CrashlyticsComponentFactory(CrashlyticsRegistrar crashlyticsRegistrar) {
        this.registrar = crashlyticsRegistrar;
    }

    /**
     * Static entry point that returns a new wrapper around the given registrar.
     */
    public static ComponentFactory createFactory(CrashlyticsRegistrar registrar) {
        return new CrashlyticsComponentFactory(registrar);
    }

    @Override // com.google.firebase.components.ComponentFactory
    public Object create(ComponentContainer componentContainer) {
        // Delegates construction to the registrar, using the container the runtime passes in.
        // The registrar's own FirebaseCrashlytics component holds the factory that builds it.
        for (Component<?> component : this.registrar.getComponents()) {
            if (component.getProvidedInterfaces().contains(Qualified.unqualified(FirebaseCrashlytics.class))) {
                return component.getFactory().create(componentContainer);
            }
        }
        // Reached only when no listed component provides FirebaseCrashlytics; the message includes
        // the registrar's string form.
        throw new IllegalStateException("No FirebaseCrashlytics component in " + this.registrar);
    }
}
