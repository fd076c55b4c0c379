/*
 * Holds one group of Android permission names together with the requester, priority values and
 * rationale that go with it. The type is Serializable so that a list of groups can travel in
 * intent extras.
 */
package com.ei.controls.permissions;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of Android permissions that a class (the requester) needs.
 */
public class EIPermission implements Serializable {

    private final String requester;
    private final int mandatory;
    private final int policy;
    private final String permissionGroup;
    private final ArrayList<String> permissions;
    private final String rationale;

    public EIPermission(String requester, int mandatory, int policy, String permissionGroup,
            ArrayList<String> permissions, String rationale) {
        this.requester = requester;
        this.mandatory = mandatory;
        this.policy = policy;
        this.permissionGroup = permissionGroup;
        // The list is kept as given, and getPermissions returns that same list.
        this.permissions = permissions;
        this.rationale = rationale;
    }

    public ArrayList<String> getPermissions() {
        return permissions;
    }

}
