// Stand-in for the SMC 6 runtime class statemap.FSMContext (State Machine Compiler), the base of
// the generated finite state machines. Only the surface the generated FSMs use.
package statemap;

public abstract class FSMContext {

    protected transient State _state;

    protected String _transition;

    protected FSMContext(State initState) {
        _state = initState;
        _transition = "";
    }

    /** Runs the Entry of the start state; each generated FSM implements it. */
    public abstract void enterStartState();

    /** The app turns tracing off; the stand-in traces nothing. */
    public void setDebugFlag(boolean flag) {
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
        _state = state;
    }

    public void clearState() {
        _state = null;
    }
}
