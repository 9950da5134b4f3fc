// Stand-in for the outside GuardAgent that the fpmcguard hook notifies: it only records the notices.
package com.valbelix.guard;

public class GuardAgent {
    private static int loadCompleteNotices;

    public static void notifyLoadComplete() {
        loadCompleteNotices++;
    }

    /** How many load-complete notices arrived (read by tests). */
    public static int loadCompleteNotices() {
        return loadCompleteNotices;
    }
}
