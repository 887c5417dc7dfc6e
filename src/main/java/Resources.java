/**
 * Tables kept in /properties.bin: a run of rows read as one short table.
 */
final class Resources {
    static short[][] loadShortTable(int firstRow, int count) {
        short[][] table = new short[count][];
        for (int i = 0; i < count; i++) {
            table[i] = GameCanvas.getProperties(firstRow + i);
        }
        return table;
    }
}
