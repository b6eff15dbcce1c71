package com.renvolio.classcourse.teacher.bean;

/**
 * An attachment of a template as sent to and read from the server: its name and URL.
 */
public class TemplateFile {
    /**
     * There are no getters, and the fields are set only through the constructor.
     */
    private String name;
    private String url;

    public TemplateFile(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
