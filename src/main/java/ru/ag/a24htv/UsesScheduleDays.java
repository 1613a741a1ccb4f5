package ru.ag.a24htv;

import ru.ag.a24htv.Data.DayOfSchedule;

/**
 * A screen that shows a channel's schedule by days.
 */
public interface UsesScheduleDays {
    void loadCurrentDay(DayOfSchedule schedule);

    void loadWholeSchedule(int channel_id);

    void clickOnCurrent(DayOfSchedule schedule);

    void loadDay(DayOfSchedule schedule);
}
