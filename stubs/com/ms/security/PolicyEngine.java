// Stand-in for the security API of an old browser virtual machine, which no registry serves.
// gdraw asks it before reading or writing a local file; here the call simply lets it go on.
package com.ms.security;

public class PolicyEngine {
    // asks for a permission; granted by doing nothing
    public static void assertPermission(PermissionID id) {
    }
}
