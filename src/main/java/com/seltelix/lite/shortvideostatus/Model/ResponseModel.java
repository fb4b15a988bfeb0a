package com.seltelix.lite.shortvideostatus.Model;

import java.util.List;

/**
 * The server's answer to a category list request: {"data":{"posts":[...]}}.
 */
public class ResponseModel {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Post> posts;

        public List<Post> getPosts() {
            return posts;
        }
    }
}
