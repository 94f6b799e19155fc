/*
 * Holds an expression paster's display status and its template file path; status takes one of the
 * constants below.
 */
package com.pririvex.engine.basicdef;

public class QExpressionPasterStatus {
    public static final int DISPLAY_STOPPED = 0;
    /**
     * The constants count up by one from STOPPED: 0, 1, 2, 3. NONE is -1, outside that run.
     */
    public static final int DISPLAY_STARTED = DISPLAY_STOPPED + 1;
    public static final int DISPLAY_DOING = DISPLAY_STARTED + 1;
    public static final int PASTER_STATUS_SWITCH = DISPLAY_DOING+1;
    public static final int PASTER_STATUS_NONE = -1;

    public int status = DISPLAY_STOPPED;
    public String templateFile = null;
}
