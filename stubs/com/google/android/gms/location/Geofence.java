/*
 * Stand-in for Google Play Services, which no registry here serves: a plain stand-in for the
 * device's services, with only the members that the push SDK calls.
 */
package com.google.android.gms.location;

public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1;

    String getRequestId();

    class Builder {
        private String requestId;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        /**
         * Keeps only the id with no checks; the real build throws on unset fields.
         */
        public Geofence build() {
            final String id = requestId;
            return new Geofence() {
                @Override
                public String getRequestId() {
                    return id;
                }
            };
        }
    }
}
