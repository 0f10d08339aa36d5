// Stand-in for the Facebook SDK's Sharer (not the real library).
package com.facebook.share;

public interface Sharer {

    /**
     * Empty in this stub; the SDK's Sharer.Result carries the id of the shared post.
     */
    final class Result {
    }
}
