// Stand-in for com.facebook.ads.Ad of the Audience Network SDK 4.x (the ad network can't be
// reached here). Plain: only what the project's ad rows use.
package com.facebook.ads;

/**
 * An ad handed back to an {@link AdListener}.
 */
public interface Ad {
}
