// Stand-in for Qiyu's RequestStaffEntry: a request for a staff member.
package com.qiyukf.unicorn.api.event.entry;

public class RequestStaffEntry {
    private boolean robotFirst;
    private final boolean humanOnly;

    public RequestStaffEntry(boolean robotFirst, boolean humanOnly) {
        this.robotFirst = robotFirst;
        this.humanOnly = humanOnly;
    }

    public boolean isRobotFirst() {
        return robotFirst;
    }

    public void setRobotFirst(boolean robotFirst) {
        this.robotFirst = robotFirst;
    }

    public boolean isHumanOnly() {
        return humanOnly;
    }
}
