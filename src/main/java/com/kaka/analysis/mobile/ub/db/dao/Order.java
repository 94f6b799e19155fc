package com.kaka.analysis.mobile.ub.db.dao;

/**
 * Sort order of a query by create time.
 */
public enum Order {
    ASC("ASC"),
    DESC("DESC");

    private final String value;

    Order(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
