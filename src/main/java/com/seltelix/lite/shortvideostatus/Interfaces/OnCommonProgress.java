/*
 * Callback the fetch threads call once per request: true with the parsed list, or false with null.
 */
package com.seltelix.lite.shortvideostatus.Interfaces;

import com.seltelix.lite.shortvideostatus.Model.Post;
import com.seltelix.lite.shortvideostatus.Model.Post2;

import java.util.List;

public interface OnCommonProgress {

    void OnCommonProgress(boolean result, List<Post> allPosts);

    void OnCommonProgress2(boolean result, List<Post2> allVideos);
}
