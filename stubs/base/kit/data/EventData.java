package base.kit.data;

import java.util.HashMap;

/**
 * Stand-in for the analytics kit's event data: only the parameter map that App fills.
 */
public class EventData {
    public static class Extras extends HashMap<String, String> {
    }
}
