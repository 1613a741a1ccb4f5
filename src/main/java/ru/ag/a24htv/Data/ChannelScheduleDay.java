/*
 * Holds only a nested Episode type that has no members.
 */
package ru.ag.a24htv.Data;

public class ChannelScheduleDay {

    public static class Episode {
    }
}
