package com.quaretix.myenergica.model;

/**
 * One news item of the backend's list: the title shown in the row and the page it links to.
 */
public class News {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
