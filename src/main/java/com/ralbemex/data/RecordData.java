/*
 * Label-and-count pair with no setters, built on demand by the record classes for display.
 */
package com.ralbemex.data;

import java.io.Serializable;

/**
 * 征信记录中的一项计数，如“账户数 3”
 */
public class RecordData implements Serializable {

    private String label;
    private int count;

    public RecordData(String label, int count) {
        this.label = label;
        this.count = count;
    }

    public String getLabel() {
        return label;
    }

    public int getCount() {
        return count;
    }
}
