/*
 * Declares a registry that produces Provider and ClassRepository objects for a given ClassLoader
 * and exposes the providers as a Map. It also carries a ProviderConfig and an active flag that
 * callers can read and set.
 */
package selrovo;

import java.util.Map;

public interface ProviderRegistry {

    void setConfig(ProviderConfig config);

    /**
     * Returns the configuration object of this registry.
     */
    public ProviderConfig getConfig();

    public boolean isActive();

    public void setActive(boolean active);

    public Provider resolveProvider(ClassLoader loader, ClassRepository rep);

    public ClassRepository loadProvider(ClassLoader loader);

    public ClassRepository createProvider(ClassLoader loader);

    public Map getProviders();

    public void reset();

    public void initialize(ClassLoader bootLoader);
}
