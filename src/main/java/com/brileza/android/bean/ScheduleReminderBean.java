/*
 * Keeps one reminder as twelve string fields with a getter and setter each and no logic. With
 * Gson's default naming the field names are the JSON keys of the saved list, so renaming a field
 * stops older saved entries from filling it.
 */
package com.brileza.android.bean;

/**
 * A calendar reminder as the page sets it; kept as a Gson list under the preference "ReminderKey".
 */
public class ScheduleReminderBean {
    /**
     * scheduleID and calendarID are free text; nothing here makes them unique.
     */
    private String scheduleID;
    private String scheduleName;
    private String scheduleDesc;
    private String scheduleLocation;
    /**
     * Times are plain text; nothing here parses them or checks that the end follows the start.
     */
    private String scheduleStartTime;
    private String scheduleEndTime;
    private String calendarID;
    /**
     * exDate, interval, repeatDeadline and repeatFrequence describe repetition as unchecked text;
     * keep their spellings, since they are the saved keys.
     */
    private String exDate;
    private String interval;
    private String repeatDeadline;
    private String repeatFrequence;
    /**
     * isBatch is text, not a boolean, so tests on it compare strings.
     */
    private String isBatch;

    /**
     * No defaults: a key missing from saved JSON leaves its field null.
     */
    public String getScheduleID() { return scheduleID; }
    public void setScheduleID(String scheduleID) { this.scheduleID = scheduleID; }
    public String getScheduleName() { return scheduleName; }
    public void setScheduleName(String scheduleName) { this.scheduleName = scheduleName; }
    public String getScheduleDesc() { return scheduleDesc; }
    public void setScheduleDesc(String scheduleDesc) { this.scheduleDesc = scheduleDesc; }
    public String getScheduleLocation() { return scheduleLocation; }
    public void setScheduleLocation(String scheduleLocation) { this.scheduleLocation = scheduleLocation; }
    public String getScheduleStartTime() { return scheduleStartTime; }
    public void setScheduleStartTime(String scheduleStartTime) { this.scheduleStartTime = scheduleStartTime; }
    public String getScheduleEndTime() { return scheduleEndTime; }
    public void setScheduleEndTime(String scheduleEndTime) { this.scheduleEndTime = scheduleEndTime; }
    public String getCalendarID() { return calendarID; }
    public void setCalendarID(String calendarID) { this.calendarID = calendarID; }
    public String getExDate() { return exDate; }
    public void setExDate(String exDate) { this.exDate = exDate; }
    public String getInterval() { return interval; }
    public void setInterval(String interval) { this.interval = interval; }
    public String getRepeatDeadline() { return repeatDeadline; }
    public void setRepeatDeadline(String repeatDeadline) { this.repeatDeadline = repeatDeadline; }
    public String getRepeatFrequence() { return repeatFrequence; }
    public void setRepeatFrequence(String repeatFrequence) { this.repeatFrequence = repeatFrequence; }
    public String getIsBatch() { return isBatch; }
    public void setIsBatch(String isBatch) { this.isBatch = isBatch; }
}
