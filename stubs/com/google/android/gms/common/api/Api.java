package com.google.android.gms.common.api;

/*
 * Stand-in for Google Play Games services (Google's Maven is not reached here): a sign-in
 * stand-in with only what BaseGameActivity and GF2Activity call, in the real names.
 */
public final class Api {
}
