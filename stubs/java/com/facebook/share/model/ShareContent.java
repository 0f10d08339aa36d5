// Stand-in for the Facebook SDK's ShareContent (not the real library): the base of what ShareDialog
// shows.
package com.facebook.share.model;

/**
 * Empty in this stub; the SDK's ShareContent holds the content URL, hashtag and other fields
 * common to every content kind.
 */
public abstract class ShareContent {
}
