package com.quaretix.myenergica.model;

import java.util.UUID;

/**
 * UUIDs of the unit's characteristics (in the service ConnectionManager.QuaretixServiceUUID) and
 * of the standard descriptor that turns notifications on.
 */
public class BleDefinedUUIDs {

    public static class Characteristic {
        // The app writes its 10-byte frames here
        public static final UUID QUARETIX_WRITE = UUID
                .fromString("14839AC6-7D7F-415D-9A43-167340CF233A");
        // The unit sends its 10-byte frames here as notifications
        public static final UUID QUARETIX_NOTIFY = UUID
                .fromString("14839AC7-7D7F-415D-9A43-167340CF233A");
    }

    public static class Descriptor {
        // Client Characteristic Configuration (0x2902)
        public static final UUID CHAR_CLIENT_CONFIG = UUID
                .fromString("00002902-0000-1000-8000-00805f9b34fb");
    }
}
