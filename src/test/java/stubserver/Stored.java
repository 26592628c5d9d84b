package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/** Lets tests read what the stand-in backend has stored. */
public final class Stored {

    private Stored() {
    }

    public static List<JSONObject> feedback(StubServer server) {
        return server.store.feedback;
    }
}
