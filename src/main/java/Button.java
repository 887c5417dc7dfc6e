/**
 * A task of the task mode, defined by a comma-separated record: id, group, ..., state (-1 open)
 * at field 7, kind at field 12.
 */
final class Button {
    static int count;
    /**
     * Static, so startAll and stopAll switch every Button at once, and isStarted reports this
     * shared flag.
     */
    private static boolean started;
    private final int[] fields;
    private boolean finished;

    Button(String record) {
        // Appending a comma makes every field end at a comma, so the loop counts one comma per
        // field: "3,1,-1" becomes "3,1,-1," with three commas and three fields.
        String rest = record + ",";
        int n = 0;
        for (int i = rest.indexOf(','); i >= 0; i = rest.indexOf(',', i + 1)) {
            n++;
        }
        fields = new int[n];
        for (int i = 0, start = 0; i < n; i++) {
            int end = rest.indexOf(',', start);
            String field = rest.substring(start, end);
            // A field containing '&' is stored as 0; any other field must parse as an integer, or
            // parseInt throws, even on an empty field.
            fields[i] = field.indexOf('&') < 0 ? Integer.parseInt(field) : 0;
            start = end + 1;
        }
        count++;
    }

    static void startAll() {
        started = true;
    }

    static void stopAll() {
        started = false;
    }

    int getId() {
        return fields[0];
    }

    int getGroup() {
        return fields[1];
    }

    int getLevel() {
        return fields[8];
    }

    int getState() {
        return fields[7];
    }

    /**
     * Records with fewer than 13 fields make this throw ArrayIndexOutOfBoundsException.
     */
    int getKind() {
        return fields[12];
    }

    boolean isStarted() {
        return started;
    }

    boolean isFinished() {
        return finished;
    }

    void finish() {
        finished = true;
    }

    void activate() {
        finished = false;
    }
}
