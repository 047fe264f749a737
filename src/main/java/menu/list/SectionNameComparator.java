/*
 * Orders item maps by the index section of the first letter of their "name" value, then by the
 * name itself, so SectionedAdapter can group the sorted items under consecutive headers. A missing
 * or empty name makes compare throw.
 */
package menu.list;

import java.util.Comparator;
import java.util.Map;

public final class SectionNameComparator implements Comparator {
    public final SectionedAdapter sectionAdapter;

    public SectionNameComparator(SectionedAdapter sectionAdapter) {
        this.sectionAdapter = sectionAdapter;
    }

    @Override
    public final int compare(Object item1, Object item2) {
        // Lowercasing is used only to choose the section; the name compared below keeps its
        // original case.
        char initialChar1 = ((String) ((Map<?, ?>) item1).get("name")).toLowerCase().charAt(0);
        char initialChar2 = ((String) ((Map<?, ?>) item2).get("name")).toLowerCase().charAt(0);
        int section1 = sectionAdapter.indexForChar(initialChar1);
        int section2 = sectionAdapter.indexForChar(initialChar2);
        // Zero-padding to three digits makes string order match section order. For example, "나무"
        // in section 2 gives "002나무" and "apple" in section 15 gives "015apple", so Korean names
        // sort before Latin ones. Within a section the comparison is case-sensitive: "015Zeta"
        // sorts before "015apple" because 'Z' is below 'a'.
        String decoratedKey1 = String.format("%03d", section1) + ((String) ((Map<?, ?>) item1).get("name"));
        String decoratedKey2 = String.format("%03d", section2) + ((String) ((Map<?, ?>) item2).get("name"));
        return decoratedKey1.compareTo(decoratedKey2);
    }
}
