package com.norsalin.wattrack.RimaCommon;

/**
 * The command a service gets in its "com.norsalin.wattrack.ServerMessageType" extra.
 */
public enum RimaMessageType {
    StartService,
    UpdateMode,
    StopService,
    UpdateUserInfo,
    UpdateActivity
}
