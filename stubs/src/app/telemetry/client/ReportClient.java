/*
 * Stand-in for the app.telemetry report client (not served by the registries here): it sends
 * nothing.
 */
package app.telemetry.client;

import android.content.Context;

public final class ReportClient {

    private ReportClient() {
    }

    public static void sendReportWithStats(Context context) {
    }
}
