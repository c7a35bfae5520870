/* Server replacement's in-memory state (see LocalServer). Each area keeps its tables here. */
package localserver;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Store {

    public static class User {
        public String id;
        public String phone;
        public String password;
        public String token;
        public JSONObject info = new JSONObject(true);
    }

    private final AtomicLong ids = new AtomicLong(1000);
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    /** Each area's own tables, by name (e.g. "children", "diaries"), each id -> JSON row. */
    public final Map<String, Map<String, JSONObject>> tables = new LinkedHashMap<String, Map<String, JSONObject>>();
    /** Uploaded files by key, served back to the image loader. */
    public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    public final JSONObject seed;

    Store(JSONObject seed) {
        this.seed = seed;
    }

    public String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    public Map<String, JSONObject> table(String name) {
        Map<String, JSONObject> t = tables.get(name);
        if (t == null) {
            t = new LinkedHashMap<String, JSONObject>();
            tables.put(name, t);
        }
        return t;
    }

    public User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (User u : users.values()) {
            if (token.equals(u.token)) return u;
        }
        return null;
    }
}
