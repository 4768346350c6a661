package com.adivery.sdk;

import org.json.JSONObject;

/**
 * Stand-in for the Adivery SDK's request data types that the adapters name: a network entry of a
 * placement (its params and tracking listener) and the types of the networks' bid data.
 */
public class AdRequestData {

    /**
     * A network entry: the params the SDK hands to the network's loaders and the listener that
     * reports tracking events.
     */
    public static class NetworkData {
        private final JSONObject params;
        private final TrackingListener tracker;

        public NetworkData(JSONObject params, TrackingListener tracker) {
            this.params = params;
            this.tracker = tracker;
        }

        public JSONObject getParams() {
            return params;
        }

        public TrackingListener getTracker() {
            return tracker;
        }
    }

    /**
     * The network entry as AdPlacement gives it; a NetworkData, so both names of it fit.
     */
    public static class Network extends NetworkData {
        public Network(JSONObject params, TrackingListener tracker) {
            super(params, tracker);
        }

        public TrackingListener getTrackingListener() {
            return getTracker();
        }
    }

    public static class Options {
    }

    public static class Placement {
    }

    public static class Request {
    }
}
