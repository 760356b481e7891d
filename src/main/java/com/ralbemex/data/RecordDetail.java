/*
 * A titled detail section. Its values list starts empty and is returned live, so callers add
 * entries directly into it and every holder of the section sees them.
 */
package com.ralbemex.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 征信记录的一个明细栏，其 values 由报告中的 details 依次填入
 */
public class RecordDetail implements Serializable {

    private String title;
    private List<String> values = new ArrayList<String>();

    public RecordDetail(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getValues() {
        return values;
    }
}
