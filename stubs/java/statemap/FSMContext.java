// Stand-in for the SMC 6 runtime class statemap.FSMContext (State Machine Compiler), the base of
// the generated finite state machines. Only the surface the generated FSMs use.
package statemap;

import java.io.PrintStream;

public abstract class FSMContext {

    protected transient State _state;

    protected String _transition;

    private boolean debugFlag_;

    private PrintStream debugStream_;

    protected FSMContext(State initState) {
        _state = initState;
        _transition = "";
        debugFlag_ = false;
        debugStream_ = System.err;
    }

    /** Runs the Entry of the start state; each generated FSM implements it. */
    public abstract void enterStartState();

    public boolean getDebugFlag() {
        return debugFlag_;
    }

    public void setDebugFlag(boolean flag) {
        debugFlag_ = flag;
    }

    public PrintStream getDebugStream() {
        return debugStream_;
    }

    public void setDebugStream(PrintStream stream) {
        debugStream_ = stream;
    }

    /**
     * @return the name of the transition being taken, "" between transitions.
     */
    public String getTransition() {
        return _transition;
    }

    /**
     * @return the current state.
     * @throws StateUndefinedException while the state is cleared (during a transition).
     */
    public State getState() throws StateUndefinedException {
        if (_state == null) {
            throw new StateUndefinedException();
        }
        return _state;
    }

    public void setState(State state) {
        if (debugFlag_) {
            debugStream_.println("ENTER STATE     : " + state.getName());
        }
        _state = state;
    }

    public void clearState() {
        if (debugFlag_ && _state != null) {
            debugStream_.println("EXIT STATE      : " + _state.getName());
        }
        _state = null;
    }
}
