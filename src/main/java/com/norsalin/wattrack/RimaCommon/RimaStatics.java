/*
 * App-wide settings and enums: the data collection mode, the login mode and request type, the
 * user's consent choice with its stored ints, and the server addresses. The mode and addresses are
 * mutable static fields, so a change is seen by every class in the process.
 */
package com.norsalin.wattrack.RimaCommon;

public class RimaStatics {

    public enum DataCollectionModes {
        Continoius,
        Interval
    }

    public static DataCollectionModes DATA_COLLECTION_MODE = DataCollectionModes.Continoius;

    /**
     * Stored as its value; 0, a missing key, is NotDecided.
     */
    public enum RimaAllow {
        NotDecided(0),
        Allowed(1),
        NotAllowed(2);

        private final int value;

        RimaAllow(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any unknown int, such as 3 or -1, maps to NotDecided, just as a missing key does.
         */
        public static RimaAllow fromInt(int value) {
            for (RimaAllow objAllow : values()) {
                if (objAllow.value == value)
                    return objAllow;
            }
            return NotDecided;
        }
    }

    public enum RimaLoginModes {
        UserPass
    }

    public enum RimaLoginReuqestType {
        Login
    }

    public static RimaLoginModes LoginMode = RimaLoginModes.UserPass;

    // The trip server
    public static String serverURL_Sync = "https://sync.tracker.example/api/tripmanager";
    public static String serverURL_GetIP = "https://api.tracker.example/api/getip";
    public static String serverURL_Login = "https://api.tracker.example/api/login";
}
