package bridano;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Thin wrapper around {@link Hashtable} that returns its keys and values as
 * {@link ObjectList} instances.
 */
final class ObjectMap {
    /** Backing hashtable storing arbitrary key/value pairs. */
    private Hashtable map = new Hashtable();

    public ObjectMap() {
    }

    /** Associates the given key with a value. */
    public final void put(Object key, Object value) {
        this.map.put(key, value);
    }

    /** Returns the value associated with the key. */
    public final Object get(Object key) {
        return this.map.get(key);
    }

    /** Removes the value associated with the key. */
    public final void remove(Object key) {
        this.map.remove(key);
    }

    /** Removes all keys from the table. */
    public final void clear() {
        this.map.clear();
    }

    /** Returns all keys as an {@link ObjectList}. */
    public final ObjectList keys() {
        // A new list is built on each call; later changes to the map do not alter it.
        ObjectList result = new ObjectList();
        // Hashtable enumeration order is unspecified, so callers must not rely on key order.
        Enumeration enumeration = this.map.keys();

        while(enumeration.hasMoreElements()) {
            result.addElement(enumeration.nextElement());
        }

        return result;
    }

    /** Returns all values as an {@link ObjectList}. */
    public final ObjectList values() {
        ObjectList result = new ObjectList();
        // Values are listed in Hashtable order, which need not match the order returned by keys().
        Enumeration enumeration = this.map.elements();

        while(enumeration.hasMoreElements()) {
            result.addElement(enumeration.nextElement());
        }

        return result;
    }

    /** Returns the number of stored mappings. */
    public final int size() {
        return this.map.size();
    }

    /** Returns whether the key is present. */
    public final boolean containsKey(Object key) {
        return this.map.containsKey(key);
    }
}
