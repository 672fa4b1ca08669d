// Stand-in for the log forwarder that the IDE which built this app injects into it. No such IDE
// runs here, so it forwards nothing; it only lets MainActivity's call to it run.
package adrt;

import android.content.Context;

public class ADRTLogCatReader {

    public static void onContext(Context context, String name) {
    }
}
