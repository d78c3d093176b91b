// Stand-in for Google Play services' AdvertisingIdClient, which needs Google Play services on the
// device: one advertising id made for the process, ad tracking not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    private static final Info PROCESS_INFO = new Info(UUID.randomUUID().toString(), false);

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        return PROCESS_INFO;
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
