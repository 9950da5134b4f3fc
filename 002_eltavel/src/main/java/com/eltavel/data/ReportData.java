package com.eltavel.data;

/** Data containers used by the admin report system. */
public final class ReportData {
    private ReportData() {}

    /**
     * status is a plain int and date a plain string; their meanings are not defined here.
     */
    public record Ticket(int id, String sender, String violator, int status, String adminName, String message,
                         String date) {}

    public record Msg(String sender, String text, boolean fromAdmin) {}
}
