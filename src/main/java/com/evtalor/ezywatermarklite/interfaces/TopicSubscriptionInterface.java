/*
 * Callbacks reporting a successful topic subscription and a successful unsubscription.
 */
package com.evtalor.ezywatermarklite.interfaces;

public interface TopicSubscriptionInterface {
    void subscriptionSuccessful();

    void unSubscribedSuccessful();
}
