/*
 * Pairs each topic constant with an identical topic-name string, returned by getFirebaseTopic.
 */
package com.evtalor.ezywatermarklite.enums;

public enum FirebaseTopics {
    ALL_USER_("ALL_USER_"),
    GIVEAWAY_2022_("GIVEAWAY_2022_");

    private final String firebaseTopic;

    FirebaseTopics(String firebaseTopic) {
        this.firebaseTopic = firebaseTopic;
    }

    public String getFirebaseTopic() {
        return firebaseTopic;
    }
}
