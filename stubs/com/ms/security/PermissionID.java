// Stand-in for the security API of an old browser virtual machine, which no registry serves:
// the permission names that PolicyEngine.assertPermission is asked for.
package com.ms.security;

public class PermissionID {
    // permission to read and write local files
    public static final PermissionID FILEIO = new PermissionID();
}
