/**
 * The key-sequence tutorial: for each step a prompt text, the keys to press in turn (bit
 * numbers of the key masks) and a result text.
 */
final class AnimationState {
    boolean showingPrompt;
    boolean showingResult;
    int[] promptTexts;
    int[] resultTexts;
    byte step;
    int stepCount;
    int textWidth = 300;
    byte[][] keySequences;
    int[] keyProgress;

    AnimationState(byte stepCount) {
        this.stepCount = stepCount;
        promptTexts = new int[stepCount];
        resultTexts = new int[stepCount];
        keySequences = new byte[stepCount][];
        keyProgress = new int[stepCount];
        for (int i = 0; i < stepCount; i++) {
            promptTexts[i] = -1;
            resultTexts[i] = -1;
            keySequences[i] = new byte[] { (byte) (4 + i) };
        }
    }

    void restart() {
        step = 0;
        showingPrompt = true;
        showingResult = false;
        for (int i = 0; i < stepCount; i++) {
            keyProgress[i] = 0;
        }
    }
}
