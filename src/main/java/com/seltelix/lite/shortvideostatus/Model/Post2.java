package com.seltelix.lite.shortvideostatus.Model;

/**
 * A video as the server lists it: fileName is its URL, filesize its length in whole bytes.
 */
public class Post2 {
    private String fileName;
    private String filesize;

    public String getFileName() {
        return fileName;
    }

    public String getFilesize() {
        return filesize;
    }
}
