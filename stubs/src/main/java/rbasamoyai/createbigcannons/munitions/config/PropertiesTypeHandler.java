// Stand-in for CBC's PropertiesTypeHandler (not the real class): keeps one properties object per key, with a default.
package rbasamoyai.createbigcannons.munitions.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PropertiesTypeHandler<K, P> {
    private final Map<K, P> properties = new ConcurrentHashMap<>();
    private final P defaultProperties;

    public PropertiesTypeHandler(P defaultProperties) {
        this.defaultProperties = defaultProperties;
    }

    /** The properties set for the key, else the handler's default. */
    public P getPropertiesOf(K key) {
        P value = key == null ? null : properties.get(key);
        return value == null ? defaultProperties : value;
    }

    public void setProperties(K key, P value) {
        properties.put(key, value);
    }

    public boolean hasProperties(K key) {
        return key != null && properties.containsKey(key);
    }

    public P getDefaultProperties() {
        return defaultProperties;
    }

    public void clear() {
        properties.clear();
    }
}
