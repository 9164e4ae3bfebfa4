/*
 * Reads numeric and boolean projectile properties from any object by reflection and flattens them
 * into a map from dotted paths to non-negative values. inspect starts a walk that is limited by
 * depth and by a shared read budget; walk asks plan for a per-class list of zero-argument getters,
 * invokes them, and descends into results that are records. Plans are cached per class in one
 * access-ordered map that clear, planBuilds and plan guard with the instance lock, and only a
 * limited number of new plans are built per tick. maximum then picks the largest value whose key
 * ends in one of the given property names.
 */
package com.lordavan.create_armored_constructs.dynamicprotection.era.unknown;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class ProjectilePropertyInspector {
    /**
     * The third argument makes iteration follow access order, so get moves a class to the end and
     * the first key is the least recently used, which plan evicts.
     */
    private final LinkedHashMap<Class<?>, List<Method>> plans = new LinkedHashMap<>(16, .75F, true);
    /**
     * The tick the discovery counter belongs to; MIN_VALUE makes the first plan call reset it.
     */
    private long budgetTick = Long.MIN_VALUE;
    private int discoveries;
    /**
     * Counts every plan ever built; clear leaves it unchanged.
     */
    private long planBuilds;
    /**
     * Normalized getter names (lowercase, no underscores, no get or is prefix) that are read as
     * scalar values.
     */
    private static final Set<String> NUMERIC_PROPERTIES = Set.of(
            "explosivepower", "blockdamagingexplosivepower", "entitydamagingexplosivepower", "blockdamagepower",
            "entitydamagepower", "blastradius", "shapedchargepower", "jetpenetration", "penetration", "toughness",
            "caliber", "diameter", "spread", "burstspread", "shrapnelspread", "count", "burstcount", "shrapnelcount",
            "sabot", "finstabilized", "fragmentation");
    /**
     * Normalized names of getters whose record results may be walked even when the declaring class
     * is not a record.
     */
    private static final Set<String> PROPERTY_ROOTS = Set.of(
            "allproperties", "properties", "ballisticproperties", "projectileproperties", "explosionproperties",
            "burstproperties");

    public synchronized void clear() {
        plans.clear();
        discoveries = 0;
        budgetTick = Long.MIN_VALUE;
    }

    public synchronized long planBuilds() {
        return planBuilds;
    }

    /**
     * reads is wrapped in a one-element array so that every recursive walk spends the same budget,
     * and the identity set stops cycles and repeat visits; nested keys look like
     * "properties.penetration".
     */
    public Map<String, Double> inspect(Object instance, long tick, int cacheLimit, int reads, int depth,
            int discoveryLimit) {
        Map<String, Double> values = new HashMap<>();
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        walk(instance, "", tick, cacheLimit, new int[] { reads }, depth, discoveryLimit, seen, values);
        return values;
    }

    private void walk(Object instance, String path, long tick, int limit, int[] budget, int depth, int discoveriesLimit,
            Set<Object> seen, Map<String, Double> out) {
        if (instance == null || depth <= 0 || budget[0] <= 0 || !seen.add(instance)) return;
        for (Method method : plan(instance.getClass(), tick, limit, discoveriesLimit)) {
            // Every invoked getter costs one read, even if it throws or returns an unusable value;
            // with reads 3 and a plan of five methods, only the first three are called.
            if (budget[0]-- <= 0) return;
            try {
                Object value = method.invoke(instance);
                String key = normalize(method.getName());
                if (value instanceof Number number) {
                    double magnitude = number.doubleValue();
                    // NaN, infinite and negative numbers are dropped, and two getters that
                    // normalize to the same key keep the larger value.
                    if (Double.isFinite(magnitude) && magnitude >= 0) out.merge(path + key, magnitude, Math::max);
                } else if (value instanceof Boolean flag) {
                    // A false flag is left out rather than stored as 0, which maximum treats the
                    // same way.
                    if (flag) out.put(path + key, 1D);
                } else if (value != null && value.getClass().isRecord())
                    walk(value, path + key + ".", tick, limit, budget, depth - 1, discoveriesLimit, seen, out);
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
            }
        }
    }

    // Builds at most discoveryLimit new plans per tick; cached plans are evicted least-recently-used first.
    private synchronized List<Method> plan(Class<?> type, long tick, int limit, int discoveryLimit) {
        if (budgetTick != tick) {
            budgetTick = tick;
            discoveries = 0;
        }
        List<Method> cached = plans.get(type);
        if (cached != null) return cached;
        // Past the discovery budget, this call gets an empty plan and nothing is cached, so a
        // later tick can build the plan.
        if (discoveries >= discoveryLimit) return List.of();
        discoveries++;
        planBuilds++;
        Map<String, Method> methods = new LinkedHashMap<>();
        // Walks from the class up to Object, not including it; because subclasses come first,
        // putIfAbsent keeps the most derived method of each name.
        for (Class<?> current = type;
             current != null && current != Object.class;
             current = current.getSuperclass()) {
            Method[] declared;
            try {
                declared = current.getDeclaredMethods();
            } catch (RuntimeException | LinkageError inaccessible) {
                // A class whose methods cannot be listed is skipped, but its superclasses are
                // still read.
                continue;
            }
            Arrays.sort(declared, Comparator.comparingInt(ProjectilePropertyInspector::priority)
                    .thenComparing(Method::getName));
            for (Method m : declared)
                if (m.getParameterCount() == 0 && !Modifier.isStatic(m.getModifiers()) && allowed(m)) try {
                    if (m.trySetAccessible()) methods.putIfAbsent(m.getName(), m);
                } catch (RuntimeException | LinkageError ignored) {
                }
        }
        // Rank 0 names come first, then rank 1, then the rest, so a small read budget is spent on
        // explosive and penetration getters first.
        List<Method> plan = methods.values().stream()
                .sorted(Comparator.comparingInt(ProjectilePropertyInspector::priority)
                        .thenComparing(Method::getName)).toList();
        while (plans.size() >= limit) plans.remove(plans.keySet().iterator().next());
        plans.put(type, plan);
        return plan;
    }

    /**
     * Rank 0 is allproperties or a name containing explosion, explosive, shaped or jet; rank 1 is
     * a name containing ballistic or exactly penetration; everything else is 2. For example,
     * getJetPenetration normalizes to jetpenetration and gets rank 0.
     */
    private static int priority(Method method) {
        String n = normalize(method.getName());
        return n.equals("allproperties") || n.contains("explosion") || n.contains("explosive") || n.contains("shaped")
                || n.contains("jet") ? 0 : n.contains("ballistic") || n.equals("penetration") ? 1 : 2;
    }

    private static boolean allowed(Method m) {
        String name = normalize(m.getName());
        Class<?> ret = m.getReturnType();
        // Getters that return records pass only inside records or under a property-root name; any
        // other getter needs a primitive, Number or Boolean return type and a listed name.
        if (ret.isRecord()) return m.getDeclaringClass().isRecord() || PROPERTY_ROOTS.contains(name);
        if (!ret.isPrimitive() && !Number.class.isAssignableFrom(ret) && ret != Boolean.class) return false;
        return NUMERIC_PROPERTIES.contains(name);
    }

    private static String normalize(String name) {
        // For example, "getBlast_Radius" becomes "blastradius" and "isSabot" becomes "sabot".
        String n = name.toLowerCase(Locale.ROOT).replace("_", "");
        return n.startsWith("get") ? n.substring(3) : n.startsWith("is") ? n.substring(2) : n;
    }

    public static double maximum(Map<String, Double> values, String... suffixes) {
        // Starting at 0 means that a missing property yields 0. A key matches when it equals the
        // suffix or ends in "." plus the suffix, so "penetration" matches "properties.penetration"
        // but not "jetpenetration".
        double best = 0;
        for (Map.Entry<String, Double> e : values.entrySet())
            for (String suffix : suffixes)
                if (e.getKey().equals(suffix) || e.getKey().endsWith("." + suffix))
                    best = Math.max(best, e.getValue());
        return best;
    }
}
