// Stand-in for the device settings service's namespaces (com.amazon.dcp.settings): the two namespaces the app reads.
package com.amazon.dcp.settings;

public enum SettingsNamespace {
    DeviceGlobal,
    AppLocal
}
