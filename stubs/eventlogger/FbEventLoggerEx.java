// Stand-in for the publisher's Facebook app-events logger: records each event it is given in `events`.
package eventlogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FbEventLoggerEx {
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public void logEvent(String eventName) {
        events.add(eventName);
    }
}
