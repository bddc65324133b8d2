// Stand-in for the Facebook SDK's ShareMedia: a photo or a video of media content.
package com.facebook.share.model;

public abstract class ShareMedia {
}
