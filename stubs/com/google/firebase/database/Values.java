/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), not served here.
 * Internal helper doing what the real client's class mapper does: Java values and model objects
 * (public getters and fields) become tree nodes on write (integral numbers as Long, ServerValue.TIMESTAMP
 * as the write time, empty maps as nothing), and nodes become Map/List/Long/Double/String/Boolean or
 * model objects (public no-argument constructor, setters or public fields) on read.
 */
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Values {

    private static final int MAX_DEPTH = 500;

    private Values() {
    }

    // ---------------------------------------------------------------- write side

    static Object toNode(Object value, long now) {
        return toNode(value, now, 0);
    }

    @SuppressWarnings("unchecked")
    private static Object toNode(Object value, long now, int depth) {
        if (depth > MAX_DEPTH) {
            throw new DatabaseException("Exceeded maximum depth of " + MAX_DEPTH + ", which likely indicates there's an object cycle");
        }
        if (value == null) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Character) return value.toString();
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.0e15) return (long) d;
            return d;
        }
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Map) {
            Map<Object, Object> map = (Map<Object, Object>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) return now;
            TreeMap<String, Object> node = new TreeMap<>(Repo.KEY_ORDER);
            for (Map.Entry<Object, Object> e : map.entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                String key = (String) e.getKey();
                if (!Paths.validKey(key)) throw new DatabaseException("Invalid key: " + key + ". Keys must not contain '/', '.', '#', '$', '[', or ']'");
                Object child = toNode(e.getValue(), now, depth + 1);
                if (child != null) node.put(key, child);
            }
            return node.isEmpty() ? null : Collections.unmodifiableSortedMap(node);
        }
        // Every Collection, sets included, is written as a map keyed "0", "1", "2"… in iteration
        // order; the real client's mapper accepts only Lists here and throws for any other kind of
        // Collection.
        if (value instanceof Collection) return toNode(indexed(new ArrayList<>((Collection<Object>) value)), now, depth);
        // Arrays are written the same way as lists, as index-keyed maps; the real client's mapper
        // refuses to serialize arrays and throws, asking for a List instead.
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) list.add(Array.get(value, i));
            return toNode(indexed(list), now, depth);
        }
        return toNode(beanToMap(value), now, depth);
    }

    private static Map<String, Object> indexed(List<Object> list) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < list.size(); i++) map.put(String.valueOf(i), list.get(i));
        return map;
    }

    private static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> map = new HashMap<>();
        Class<?> c = bean.getClass();
        try {
            for (Method m : c.getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                        || m.getDeclaringClass() == Object.class || m.getReturnType() == void.class) continue;
                String name = m.getName();
                String property = null;
                if (name.startsWith("get") && name.length() > 3) property = propertyName(name.substring(3));
                else if (name.startsWith("is") && name.length() > 2
                        && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                    property = propertyName(name.substring(2));
                }
                if (property != null) map.put(property, m.invoke(bean));
            }
            for (Field f : c.getFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod)) continue;
                if (!map.containsKey(f.getName())) map.put(f.getName(), f.get(bean));
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Failed to serialize " + c.getName() + ": " + e, e);
        }
        return map;
    }

    /** getFooBar -> fooBar, getURL -> url: the leading capitals are lowered. */
    static String propertyName(String raw) {
        char[] chars = raw.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    // ---------------------------------------------------------------- read side

    /** Plain Java form: HashMap, ArrayList for array-like children (keys 0..n), or the leaf. */
    @SuppressWarnings("unchecked")
    static Object toJava(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = (Map<String, Object>) node;
        int max = -1;
        boolean arrayLike = true;
        for (String key : map.keySet()) {
            Integer i = Repo.asInt(key);
            if (i == null || i < 0) {
                arrayLike = false;
                break;
            }
            max = Math.max(max, i);
        }
        if (arrayLike && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(toJava(map.get(String.valueOf(i))));
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), toJava(e.getValue()));
        return out;
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object node, Class<T> target) {
        return (T) convert(node, (Type) target);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object node, Type type) {
        if (node == null) return null;
        Class<?> raw = rawClass(type);
        if (raw == Object.class) return toJava(node);
        if (raw == String.class) {
            if (node instanceof String) return node;
            throw failed(node, "String");
        }
        if (raw == Boolean.class || raw == boolean.class) {
            if (node instanceof Boolean) return node;
            throw failed(node, "boolean");
        }
        if (Number.class.isAssignableFrom(raw) || (raw.isPrimitive() && raw != char.class)) return number(node, raw);
        if (raw.isEnum()) {
            if (!(node instanceof String)) throw failed(node, raw.getName());
            try {
                return Enum.valueOf((Class<Enum>) raw, (String) node);
            } catch (IllegalArgumentException e) {
                throw new DatabaseException("Could not find enum value of " + raw.getName() + " for value \"" + node + "\"");
            }
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (!(node instanceof Map)) throw failed(node, "Map");
            Type valueType = typeArgument(type, 1);
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
                out.put(e.getKey(), convert(e.getValue(), valueType));
            }
            return out;
        }
        if (List.class.isAssignableFrom(raw) || raw == Collection.class) {
            Object plain = toJava(node);
            if (!(plain instanceof List)) throw failed(node, "List");
            Type elementType = typeArgument(type, 0);
            List<Object> out = newList(raw);
            Map<String, Object> children = (Map<String, Object>) node;
            int size = ((List<Object>) plain).size();
            for (int i = 0; i < size; i++) out.add(convert(children.get(String.valueOf(i)), elementType));
            return out;
        }
        if (!(node instanceof Map)) throw failed(node, raw.getName());
        return toBean((Map<String, Object>) node, raw);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> newList(Class<?> raw) {
        if (!raw.isInterface() && !Modifier.isAbstract(raw.getModifiers())) {
            try {
                return (List<Object>) raw.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException ignored) {
                // falls back to a plain list
            }
        }
        return new ArrayList<>();
    }

    private static Object number(Object node, Class<?> raw) {
        if (!(node instanceof Number)) throw failed(node, raw.getSimpleName());
        Number n = (Number) node;
        if (raw == Integer.class || raw == int.class) {
            if (n.doubleValue() < Integer.MIN_VALUE || n.doubleValue() > Integer.MAX_VALUE) {
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + n);
            }
            return n.intValue();
        }
        if (raw == Long.class || raw == long.class) return n.longValue();
        if (raw == Double.class || raw == double.class) return n.doubleValue();
        if (raw == Float.class || raw == float.class) return n.floatValue();
        if (raw == Short.class || raw == short.class) return n.shortValue();
        if (raw == Byte.class || raw == byte.class) return n.byteValue();
        return n;
    }

    private static Object toBean(Map<String, Object> node, Class<?> c) {
        Object bean;
        try {
            Constructor<?> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            bean = ctor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not deserialize object. " + e, e);
        }
        Map<String, Method> setters = new HashMap<>();
        for (Method m : c.getMethods()) {
            if (m.getName().startsWith("set") && m.getName().length() > 3 && m.getParameterTypes().length == 1
                    && !Modifier.isStatic(m.getModifiers())) {
                setters.put(propertyName(m.getName().substring(3)), m);
            }
        }
        for (Map.Entry<String, Object> e : node.entrySet()) {
            String property = e.getKey();
            try {
                Method setter = setters.get(property);
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field field = publicField(c, property);
                if (field != null) {
                    field.set(bean, convert(e.getValue(), field.getGenericType()));
                    continue;
                }
                // A property with no matching setter or field is only logged, whatever
                // @IgnoreExtraProperties or @ThrowOnExtraProperties the class carries; in the real
                // client the first annotation silences this warning and the second makes the read
                // throw.
                Log.w("ClassMapper", "No setter/field for " + property + " found on class " + c.getName());
            } catch (ReflectiveOperationException ex) {
                throw new DatabaseException("Could not set " + property + " on " + c.getName() + ": " + ex, ex);
            }
        }
        return bean;
    }

    private static Field publicField(Class<?> c, String name) {
        try {
            Field f = c.getField(name);
            return Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) ? null : f;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) type).getActualTypeArguments();
            if (index < args.length && !(args[index] instanceof java.lang.reflect.WildcardType)) return args[index];
        }
        return Object.class;
    }

    private static DatabaseException failed(Object node, String target) {
        return new DatabaseException("Failed to convert value of type " + toJava(node).getClass().getName() + " to " + target);
    }

    // ---------------------------------------------------------------- ordering

    /** Firebase value order: null, false, true, numbers, strings, then objects (by key order of nothing). */
    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (Boolean.FALSE.equals(v)) return 1;
        if (Boolean.TRUE.equals(v)) return 2;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
