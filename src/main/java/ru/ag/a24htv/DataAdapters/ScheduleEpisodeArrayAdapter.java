/*
 * Declares a public class in the data adapters package with no members.
 */
package ru.ag.a24htv.DataAdapters;

public class ScheduleEpisodeArrayAdapter {
}
