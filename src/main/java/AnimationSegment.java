/**
 * One segment of a cut-scene: the frames shown together and for how many ticks.
 */
final class AnimationSegment {
    short ticks;
    CgFrame[] frames;
}
