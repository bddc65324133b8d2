// Stand-in for Qiyu's EventService: records each staff request in `staffRequests`.
package com.qiyukf.unicorn.api.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EventService {
    public static final List<Boolean> staffRequests = Collections.synchronizedList(new ArrayList<Boolean>());

    private EventService() {
    }

    public static void requestStaff(boolean requested) {
        staffRequests.add(requested);
    }
}
