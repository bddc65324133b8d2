package com.privirix.qcsdk.auth;

import java.util.ArrayList;

public class UniqueStringRegistry
{
    public static Registry instance = new Registry();

    public static class Registry
    {
        public ArrayList<String> items;
        public ArrayList<String> secondaryItems;
        public ArrayList<String> tertiaryItems;

        public Registry()
        {
            items = new ArrayList<>(2);
            secondaryItems = new ArrayList<>(2);
            tertiaryItems = new ArrayList<>(1);
        }

        // Empty strings are always appended; others only once
        public synchronized void addUnique(String s)
        {
            if("".equals(s))
            {
                items.add(s);
                return;
            }

            if(items.contains(s))
                return;

            items.add(s);
        }
    }
}
