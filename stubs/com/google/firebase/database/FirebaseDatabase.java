/*
 * Stand-in for the Firebase realtime database (com.google.firebase.database.FirebaseDatabase), a
 * service that is not rebuilt: an in-process tree, one per running application as the default
 * Firebase app has. Values are Maps of children with String, Long, Double and Boolean leaves; a
 * plain object is stored as its public fields. Value listeners hear the value at their path, child
 * listeners the children added, changed and removed under it, on the main thread, once when added
 * and after each write that changes what they watch, until removed. ".info/connected" says whether
 * this client is connected; goOffline drops the connection (the database then runs the on-disconnect removals
 * registered) and goOnline restores it. A test reads the tree with stored(path).
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;

public class FirebaseDatabase {

    private static final String CONNECTED = ".info/connected";
    private static FirebaseDatabase instance;

    private final Application app;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The root: a Map of children, or null when the database is empty. */
    private Object root = null;
    private final Map<Object, String> listeners = new LinkedHashMap<Object, String>();
    private final List<String> onDisconnectRemovals = new ArrayList<String>();

    private FirebaseDatabase(Application app) {
        this.app = app;
        root = put(root, segments(CONNECTED), 0, Boolean.TRUE);
    }

    public static synchronized FirebaseDatabase getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** The connection drops: the on-disconnect removals run and ".info/connected" turns false. */
    public void goOffline() {
        List<String> removals;
        synchronized (this) {
            removals = new ArrayList<String>(onDisconnectRemovals);
            onDisconnectRemovals.clear();
        }
        for (String path : removals) {
            write(path, null);
        }
        write(CONNECTED, Boolean.FALSE);
    }

    public void goOnline() {
        write(CONNECTED, Boolean.TRUE);
    }

    /** The value stored at a path: a Map of children, a leaf, or null. */
    public synchronized Object stored(String path) {
        return get(root, normalize(path));
    }

    static String normalize(String path) {
        StringBuilder normal = new StringBuilder();
        for (String segment : segments(path)) {
            normal.append(normal.length() == 0 ? "" : "/").append(segment);
        }
        return normal.toString();
    }

    void post(Runnable runnable) {
        main.post(runnable);
    }

    synchronized void removeOnDisconnect(String path) {
        onDisconnectRemovals.add(path);
    }

    /** Adds a value or child listener at a path; it hears the current state at once. */
    void listen(String path, Object listener) {
        List<Runnable> calls = new ArrayList<Runnable>();
        synchronized (this) {
            listeners.put(listener, path);
            changes(listener, null, get(root, path), true, calls);
        }
        for (Runnable call : calls) {
            main.post(call);
        }
    }

    synchronized void unlisten(Object listener) {
        listeners.remove(listener);
    }

    void write(String path, Object value) {
        List<Runnable> calls = new ArrayList<Runnable>();
        synchronized (this) {
            Object old = root;
            root = put(root, segments(path), 0, tree(value));
            for (Map.Entry<Object, String> listener : listeners.entrySet()) {
                changes(listener.getKey(), get(old, listener.getValue()), get(root, listener.getValue()), false, calls);
            }
        }
        for (Runnable call : calls) {
            main.post(call);
        }
    }

    /** The calls a listener gets when the value at its path goes from was to now, or when it is added. */
    private static void changes(Object listener, final Object was, final Object now, boolean added, List<Runnable> calls) {
        if (listener instanceof ValueEventListener) {
            final ValueEventListener values = (ValueEventListener) listener;
            if (added || !Objects.equals(was, now)) {
                calls.add(new Runnable() {
                    @Override
                    public void run() {
                        values.onDataChange(new DataSnapshot(now));
                    }
                });
            }
            return;
        }
        final ChildEventListener children = (ChildEventListener) listener;
        final Map<?, ?> before = was instanceof Map ? (Map<?, ?>) was : new TreeMap<String, Object>();
        final Map<?, ?> after = now instanceof Map ? (Map<?, ?>) now : new TreeMap<String, Object>();
        TreeSet<Object> keys = new TreeSet<Object>(before.keySet());
        keys.addAll(after.keySet());
        String previous = null;
        for (Object key : keys) {
            final Object old = before.get(key), value = after.get(key);
            final String previousKey = previous;
            if (value != null) {
                previous = (String) key;
            }
            if (old == null || value == null || !old.equals(value)) {
                calls.add(new Runnable() {
                    @Override
                    public void run() {
                        if (old == null) {
                            children.onChildAdded(new DataSnapshot(value), previousKey);
                        } else if (value == null) {
                            children.onChildRemoved(new DataSnapshot(old));
                        } else {
                            children.onChildChanged(new DataSnapshot(value), previousKey);
                        }
                    }
                });
            }
        }
    }

    private static String[] segments(String path) {
        List<String> segments = new ArrayList<String>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments.toArray(new String[segments.size()]);
    }

    private static Object get(Object node, String path) {
        for (String segment : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    /** A copy of node with value at the path; parents left empty disappear, as in Firebase. */
    private static Object put(Object node, String[] segments, int index, Object value) {
        if (index == segments.length) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<String, Object>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) entry.getKey(), entry.getValue());
            }
        }
        Object child = put(copy.get(segments[index]), segments, index + 1, value);
        if (child == null) {
            copy.remove(segments[index]);
        } else {
            copy.put(segments[index], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** A value as the database keeps it. */
    private static Object tree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        Map<String, Object> map = new TreeMap<String, Object>();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    putLeaf(map, String.valueOf(entry.getKey()), tree(entry.getValue()));
                }
            } else {
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        putLeaf(map, field.getName(), tree(field.get(value)));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("cannot store " + value.getClass().getName(), e);
        }
        return map.isEmpty() ? null : map;
    }

    private static void putLeaf(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
