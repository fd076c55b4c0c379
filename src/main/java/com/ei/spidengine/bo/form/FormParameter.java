/*
 * Holds a key and a value for a form to post; the key has no setter, while the value can be
 * replaced.
 */
package com.ei.spidengine.bo.form;

import java.io.Serializable;

/**
 * Extra key/value posted with a form.
 */
public class FormParameter implements Serializable {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
