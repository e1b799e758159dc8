package com.quaretix.myenergica.model;

/**
 * The "meta" part of a list response: which page it is, its size and the total item count.
 * Gson fills it; nothing reads it.
 */
public class Meta {
    private int page;
    private int perpage;
    private int total;
}
