// Stand-in for the SMC 6 runtime class statemap.State (State Machine Compiler): the named,
// numbered base of every generated state.
package statemap;

public abstract class State {

    protected String _name;

    protected int _id;

    protected State(String name, int id) {
        _name = name;
        _id = id;
    }

    public String getName() {
        return _name;
    }

    @Override
    public String toString() {
        return _name;
    }
}
