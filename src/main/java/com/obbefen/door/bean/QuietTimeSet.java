/*
 * Wraps QuietTime, one slot holding a selected flag and start and end hours and minutes as public
 * fields.
 */
package com.obbefen.door.bean;

/**
 * The quiet-time slots sent with 1287.
 */
public class QuietTimeSet {
    public static class QuietTime {
        public boolean isSelected;
        public int startTimeHour;
        public int startTimeMin;
        public int endTimeHour;
        public int endTimeMin;
    }
}
