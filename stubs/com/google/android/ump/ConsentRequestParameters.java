package com.google.android.ump;

/*
 * Stand-in for Google's User Messaging Platform (Google's Maven is not reached here), looked
 * up by reflection: only what UMP asks for, in the real names.
 */
public class ConsentRequestParameters {
    private final boolean _tagForUnderAgeOfConsent;

    ConsentRequestParameters(boolean tagForUnderAgeOfConsent) {
        _tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    public static final class Builder {
        private boolean _tagForUnderAgeOfConsent = false;

        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            _tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(_tagForUnderAgeOfConsent);
        }
    }
}
