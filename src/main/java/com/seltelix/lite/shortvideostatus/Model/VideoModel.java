package com.seltelix.lite.shortvideostatus.Model;

import java.util.List;

/**
 * The server's answer to a category's video request: {"data":{"posts":[...]}}.
 */
public class VideoModel {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Post2> posts;

        public List<Post2> getPosts() {
            return posts;
        }
    }
}
