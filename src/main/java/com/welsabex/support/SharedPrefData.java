/*
 * Holds one key and its Serializable value as a pair that can itself be serialized; toString
 * renders both.
 */
package com.welsabex.support;

import java.io.Serializable;

public class SharedPrefData implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java serialization from rejecting stored instances after
     * compatible edits to the class.
     */
    private static final long serialVersionUID = -6376078803512394312L;

    private String key;
    private Serializable value;

    public SharedPrefData(String key, Serializable o) {
        this.key = key;
        this.value = o;
    }

    @Override
    public String toString() {
        return "SPData{" +
                "key='" + key + '\'' +
                ", value=" + value +
                '}';
    }

    public String getKey() {
        return key;
    }

    public Serializable getValue() {
        return value;
    }
}
