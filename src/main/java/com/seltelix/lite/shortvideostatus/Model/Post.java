package com.seltelix.lite.shortvideostatus.Model;

/**
 * A category as the server lists it: fileName is the URL of the category's image.
 */
public class Post {
    private String fileName;

    public String getFileName() {
        return fileName;
    }
}
