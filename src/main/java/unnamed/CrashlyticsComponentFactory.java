package unnamed;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.crashlytics.CrashlyticsRegistrar;

/**
 * Adapts CrashlyticsRegistrar to Firebase's ComponentFactory so the component runtime can build
 * the Crashlytics instance lazily.
 */
public final class CrashlyticsComponentFactory implements ComponentFactory {
    public final CrashlyticsRegistrar registrar;

    public CrashlyticsComponentFactory(CrashlyticsRegistrar crashlyticsRegistrar) {
        this.registrar = crashlyticsRegistrar;
    }

    public static ComponentFactory createFactory(CrashlyticsRegistrar register) {
        return new CrashlyticsComponentFactory(register);
    }

    @Override // com.google.firebase.components.ComponentFactory
    public Object create(ComponentContainer componentContainer) {
        // Delegates construction to the registrar, using the container the runtime passes in.
        return CrashlyticsRegistrar.a(this.registrar, componentContainer);
    }
}
