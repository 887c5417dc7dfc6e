import java.util.Hashtable;

/**
 * Story script steps by name: [kind, speaker, -, side, text id, effect frames]. A name that is
 * not in the table is a step of no kind, which does nothing.
 */
final class ScriptTable {
    private static final Hashtable steps = new Hashtable();
    private static final short[] none = { -1, 0, 0, 0, 0, 0 };

    // One line for each cut-scene of the story, named after its level chunk: the speaker (a hero's
    // portrait) and the line, whose number also cues the story music.
    static {
        String[] names = { "c1", "c2", "c3", "c4", "c6", "c7", "c8", "c9", "c11", "c12", "c13" };
        short[] speakers = { 0, 2, 1, 0, 5, 0, 4, 3, 3, 2, 0 };
        short[] lines = { 0, 11, 25, 41, 55, 60, 70, 74, 84, 90, 94 };
        for (int i = 0; i < names.length; i++) {
            steps.put(names[i], new short[] { 0, speakers[i], 0, 0, lines[i], 0 });
        }
    }

    static short[] lookup(String name) {
        short[] step = (short[]) steps.get(name);
        return step != null ? step : none;
    }
}
