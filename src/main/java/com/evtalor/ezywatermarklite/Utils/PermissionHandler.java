/*
 * Plain holder for one permission request: the permissions, a resume runnable, denial messages and
 * a dialog switch.
 */
package com.evtalor.ezywatermarklite.Utils;

public class PermissionHandler {

    public Runnable codeToExecuteOnResume;
    public String[] permissions;
    public String messageForTemporaryDeny = "Permission was denied";
    public String messageForPermanentDeny = "Permission was permanently denied";
    public boolean shouldShowPermanentlyDeniedDialog = true;

}
