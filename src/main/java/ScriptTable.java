import java.util.Hashtable;

/**
 * Story script steps by name: [kind, speaker, -, side, text id, effect frames]. A name that is
 * not in the table is a step of no kind, which does nothing.
 */
final class ScriptTable {
    private static final Hashtable steps = new Hashtable();
    private static final short[] none = { -1, 0, 0, 0, 0, 0 };

    static short[] lookup(String name) {
        short[] step = (short[]) steps.get(name);
        return step != null ? step : none;
    }
}
