// Stand-in for the SMC 6 runtime class statemap.StateUndefinedException (State Machine
// Compiler): thrown when an FSM is asked for its state while it has none.
package statemap;

public class StateUndefinedException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public StateUndefinedException() {
        super();
    }
}
