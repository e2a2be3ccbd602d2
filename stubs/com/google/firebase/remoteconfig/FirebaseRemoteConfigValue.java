package com.google.firebase.remoteconfig;

/*
 * Stand-in for Firebase Remote Config (Google's Maven is not reached here), looked up by
 * reflection: only what RemoteConfig asks for, in the real names.
 */
public interface FirebaseRemoteConfigValue {
    long asLong();

    double asDouble();

    String asString();

    boolean asBoolean();

    int getSource();
}
