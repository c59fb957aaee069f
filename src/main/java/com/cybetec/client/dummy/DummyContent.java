package com.cybetec.client.dummy;

/**
 * Item type of NotifactionListFragment.OnListFragmentInteractionListener.
 */
public class DummyContent {

    public static class DummyItem {
    }
}
