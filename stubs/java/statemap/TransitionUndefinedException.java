// Stand-in for the SMC 6 runtime class statemap.TransitionUndefinedException (State Machine
// Compiler): thrown when the current state has no handler for a transition.
package statemap;

public class TransitionUndefinedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public TransitionUndefinedException(String reason) {
        super(reason);
    }
}
