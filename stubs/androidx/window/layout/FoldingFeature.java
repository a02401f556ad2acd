// Stand-in for androidx.window's FoldingFeature: a fold of a foldable display and its posture.
package androidx.window.layout;

public interface FoldingFeature extends DisplayFeature {
    State getState();

    final class State {
        public static final State FLAT = new State("FLAT");
        public static final State HALF_OPENED = new State("HALF_OPENED");

        private final String description;

        private State(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return description;
        }
    }
}
