/**
 * The effect bound to a type-0 item: its sub-kind and two values (amount and duration).
 */
final class ActionSequence {
    final ActorState owner;
    final byte subKind;
    final int valueA;
    final int valueB;

    ActionSequence(ActorState owner, byte subKind, int valueA, int valueB) {
        this.owner = owner;
        this.subKind = subKind;
        this.valueA = valueA;
        this.valueB = valueB;
    }

    ActionSequence(ActorState owner, ActionSequence other) {
        this(owner, other.subKind, other.valueA, other.valueB);
    }
}
