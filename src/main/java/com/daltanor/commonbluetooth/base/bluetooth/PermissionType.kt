/*
 * Five constants naming permission kinds; the enum holds no data or behavior.
 */
package com.daltanor.commonbluetooth.base.bluetooth

enum class PermissionType {
    BLUETOOTH,
    GPS_PERMISSION,
    LOCATION_ENABLED,
    BLUETOOTH_CONNECT,
    BLUETOOTH_SCAN
}
