/*
 * Keeps one shared Registry of three string lists; only permissionDescriptions is written here.
 */
package com.privirix.qcsdk.auth;

import java.util.ArrayList;

public class UniqueStringRegistry
{
    public static Registry instance = new Registry();

    public static class Registry
    {
        public ArrayList<String> permissionDescriptions;
        public ArrayList<String> permissions;
        public ArrayList<String> requiredPermissions;

        public Registry()
        {
            permissionDescriptions = new ArrayList<>(2);
            permissions = new ArrayList<>(2);
            requiredPermissions = new ArrayList<>(1);
        }

        // Empty strings are always appended; others only once
        public synchronized void addUnique(String s)
        {
            if("".equals(s))
            {
                permissionDescriptions.add(s);
                return;
            }

            // Synchronized, so two threads cannot both pass this contains check and add the same
            // string. A null argument is stored once, like any non-empty value.
            if(permissionDescriptions.contains(s))
                return;

            permissionDescriptions.add(s);
        }
    }
}
