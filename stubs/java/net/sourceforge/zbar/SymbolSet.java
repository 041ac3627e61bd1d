// Stand-in for ZBar's Android binding (net.sourceforge.zbar.SymbolSet): the symbols found by the
// last scan.
package net.sourceforge.zbar;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SymbolSet extends AbstractCollection<Symbol> {

    private final List<Symbol> symbols_;

    SymbolSet(List<Symbol> symbols) {
        symbols_ = new ArrayList<Symbol>(symbols);
    }

    @Override
    public Iterator<Symbol> iterator() {
        return symbols_.iterator();
    }

    @Override
    public int size() {
        return symbols_.size();
    }
}
