package com.google.android.ump;

/*
 * Stand-in for Google's User Messaging Platform (Google's Maven is not reached here), looked
 * up by reflection: only what UMP asks for, in the real names.
 */
public class ConsentRequestParameters {
    public static final class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
