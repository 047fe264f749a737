/*
 * Flattens item maps into one list in which every section contributes a header row followed by its
 * items. setItems fills three structures that stay in step: sections (header → StyleItemAdapter,
 * in insertion order), headerAdapter (header titles in the same order) and sectionPositions
 * (header → count of items before it). getCount, getItem, getItemViewType and getView all walk
 * sections in order, subtracting each section's size (its items + 1) until the position falls
 * inside one. The SectionIndexer methods convert an index-bar section number into the flat
 * position of that section's header.
 */
package menu.list;

import app.AppConfig;
import app.BaseActivity;
import app.core.CoreTabAdapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.co.rennovel.lib.view.IndexView;
import kr.co.rennovel.skku.R;

/**
 * The Class SectionedAdapter.
 * 
 */
public final class SectionedAdapter extends BaseAdapter implements SectionIndexer {
    public final BaseActivity activity;

    /**
     * Insertion order equals display order, which is why every lookup walks this map from the
     * start.
     */
    public final LinkedHashMap sections = new LinkedHashMap();

    public final CoreTabAdapter headerAdapter;

    /**
     * Holds item counts only. getPositionForSection adds the number of earlier headers to get a
     * flat row position.
     */
    public final HashMap sectionPositions;

    public final String[] sectionTitles;
    
    public final String language = AppConfig.language;
    
    /**
     * Always the Korean labels, whatever the language, so sorting through indexForChar puts "#"
     * first, then Hangul names, then Latin ones, in English as well.
     */
    public final String[] indexLabels = IndexView.koreanInitials;
    
    public int indexVisibility = View.VISIBLE;

    /**
     * Indexed by a Hangul syllable's initial consonant (0–18). Tense consonants share the plain
     * consonant's label, so 까 falls under ㄱ.
     */
    public final String[] initialsTable = { "ㄱ", "ㄱ", "ㄴ", "ㄷ", "ㄷ", "ㄹ", "ㅁ", "ㅂ", "ㅂ", "ㅅ", "ㅅ", "ㅇ", "ㅈ", "ㅈ", "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ" };

    @Override
    public final int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public final int getPositionForSection(int section) {
        // A section with no items has no recorded position and reports -1.
        if (sectionPositions.get(sectionTitles[section]) == null) {
            return -1;
        }
        // Worked example with sections ㄱ (3 items) and ㄴ (2 items): ㄴ has 3 items before it and 1
        // earlier header, giving 4. The rows are header ㄱ at 0, its items at 1–3, and header ㄴ at
        // 4.
        return (Integer) sectionPositions.get(sectionTitles[section]) + headerAdapter.getPosition(sectionTitles[section]);
    }

    @Override
    public final Object[] getSections() {
        return sectionTitles;
    }

    public final int indexForChar(final char target) {
        final int defaultSize = indexLabels.length;
        final int sectionIndex;
        final String koreanString;
        // Each initial consonant spans 21 vowels × 28 finals = 588 syllables. For '나' (U+B098),
        // 0xB098 − 0xAC00 = 1176, and 1176 / 588 = 2, which is "ㄴ", index 2 in indexLabels.
        if (target >= '\uAC00' && target <= '\uD7A3') {
            final int section = (target - '\uAC00') / (21 * 28);
            koreanString = String.valueOf(initialsTable[section]); 
            sectionIndex = Arrays.asList(indexLabels).indexOf(koreanString);  
        } else if (target >= 'a' && target <= 'z') {
            // Only lowercase letters match here, so callers lowercase the character first;
            // anything else falls to "#".
            sectionIndex =  Arrays.asList(indexLabels).indexOf("a-z");   
        } else {
            sectionIndex =  Arrays.asList(indexLabels).indexOf("#");
        }
        return sectionIndex;
    }

    public SectionedAdapter(BaseActivity activity) {
        this.activity = activity;
        // Header titles are rendered by this adapter. A title's index in it equals the number of
        // headers added before it.
        headerAdapter = new CoreTabAdapter(activity, R.layout.simple_list_item_header);
        headerAdapter.host = activity;
        headerAdapter.layoutId = R.layout.simple_list_item_header;
        sectionPositions = new HashMap();
        if (language.equals("en")) {
            sectionTitles = IndexView.englishGroups;
        } else {
            sectionTitles = IndexView.koreanInitials;
        }
    }

    /**
     * Clears all three structures before rebuilding them. indexVisibility is stored first because
     * addToSection reads it to choose the row layout.
     */
    public final void setItems(final List itemsList, final int indexVisibility) {
        headerAdapter.clear();
        sections.clear();
        sectionPositions.clear();
        this.indexVisibility = indexVisibility;
        int sectionnum = 0;
        // Without an index, every item gets a null header. The first one adds a single null header
        // at position 0, and every item lands in that one section in its original, unsorted order.
        if (indexVisibility == View.GONE) {
            Iterator iterator = itemsList.iterator();
            while (iterator.hasNext()) {
                Map infoMap = (Map) iterator.next();
                String infoStr = null;
                infoMap.put("header", infoStr);
                int position = sectionnum;
                sectionnum++;
                if (headerAdapter.getPosition(infoStr) < 0) {
                    headerAdapter.add(infoStr);
                    sectionPositions.put(infoStr, position);
                }
                addToSection(infoStr, infoMap);
            }
            notifyDataSetChanged();
            return;
        }
        // Sorts the caller's list in place, so each header's items are contiguous and headers are
        // first seen in sort order.
        Collections.sort(itemsList, new SectionNameComparator(this));
        sectionnum = 0;
        Iterator iterator = itemsList.iterator();
        while (iterator.hasNext()) {
            Map infoMap = (Map) iterator.next();
            char initialChar1 = ((String) infoMap.get("name")).toLowerCase().charAt(0);
            final String header;
            // English uses two-letter ranges and one "ㄱ-ㅎ" header for all Hangul. For example,
            // "Delta" lowercases to 'd' and goes under "c-d".
            if (language.equals("en")) {
                if (initialChar1 >= '\uAC00' && initialChar1 <= '\uD7A3') {
                    header = "ㄱ-ㅎ";
                } else if (initialChar1 >= 'a' && initialChar1 < 'c') {
                    header = "a-b";
                } else if (initialChar1 >= 'c' && initialChar1 < 'e') {
                    header = "c-d";
                } else if (initialChar1 >= 'e' && initialChar1 < 'g') {
                    header = "e-f";
                } else if (initialChar1 >= 'g' && initialChar1 < 'i') {
                    header = "g-h";
                } else if (initialChar1 >= 'i' && initialChar1 < 'k') {
                    header = "i-j";
                } else if (initialChar1 >= 'k' && initialChar1 < 'm') {
                    header = "k-l";
                } else if (initialChar1 >= 'm' && initialChar1 < 'o') {
                    header = "m-n";
                } else if (initialChar1 >= 'o' && initialChar1 < 'q') {
                    header = "o-p";
                } else if (initialChar1 >= 'q' && initialChar1 < 's') {
                    header = "q-r";
                } else if (initialChar1 >= 's' && initialChar1 < 'u') {
                    header = "s-t";
                } else if (initialChar1 >= 'u' && initialChar1 < 'w') {
                    header = "u-v";
                } else if (initialChar1 >= 'w' && initialChar1 < 'y') {
                    header = "w-x";
                } else if (initialChar1 >= 'y' && initialChar1 <= 'z') {
                    header = "y-z";
                } else {
                    header = "#";
                }
            } else {
                if (initialChar1 >= '\uAC00' && initialChar1 <= '\uD7A3') {
                    int section = (initialChar1 - '\uAC00') / (21 * 28);
                    final String initials = String.valueOf(initialsTable[section]);
                    header = initials;
                } else if (initialChar1 >= 'a' && initialChar1 <= 'z') {
                    header = "a-z";
                } else {
                    header = "#";
                }
            }
            infoMap.put("header", header);
     
            int position = sectionnum;
            sectionnum++;
            // Only the first item of each header records a position: the number of items that come
            // before it.
            if (headerAdapter.getPosition(header) < 0) {
                headerAdapter.add(header);
                sectionPositions.put(header, position);
            }
            addToSection(header, infoMap);
        }
        notifyDataSetChanged();
    }

    public final void addToSection(final String header, Map infoMap) {
        
        if (sections.containsKey(header)) {
            ((StyleItemAdapter) sections.get(header)).add(infoMap);
        } else {
            ArrayAdapter adapter;
            // The row layout depends on whether the index is shown: simple_list_item_text without
            // an index, simple_list_item_text20 with one.
            if (indexVisibility == View.GONE) {
                adapter = new StyleItemAdapter(activity, R.layout.simple_list_item_text);
            } else {
                adapter = new StyleItemAdapter(activity, R.layout.simple_list_item_text20);
            }
            adapter.add(infoMap);
            sections.put(header, adapter);
        }
    }

    @Override
    public final int getCount() {
        int total = 0;
        for (Iterator iterator = sections.values().iterator(); iterator.hasNext();) {
            Adapter adapter = (Adapter) iterator.next();
            // Each section adds one header row, so sections of 3 and 2 items give 7 rows.
            total += adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public final Object getItem(int position) {
        for (Iterator iterator = sections.keySet().iterator(); iterator.hasNext();) {
            Object section = iterator.next();
            Adapter adapter = (Adapter) sections.get(section);
            int size = adapter.getCount() + 1;
            // Position 0 inside a section returns its header key (a String, or null in the
            // no-index mode). In the 3 + 2 example, position 5 is past the first section's 4 rows,
            // so it becomes 1, the second section's first item. A position past the end returns
            // null.
            if (position == 0) {
                return section;
            } else if (position < size) {
                return adapter.getItem(position - 1);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getViewTypeCount() {
        // the header type, then one type for each section that setItems can make
        return 1 + sectionTitles.length;
    }

    @Override
    public final int getItemViewType(int position) {
        // Items are offset by the running total of earlier sections' view type counts. A
        // StyleItemAdapter reports one type, so the items of the k-th section (counting from 0)
        // get type k + 1. The value must stay below getViewTypeCount. Past the end, -1 is
        // returned, which is Adapter.IGNORE_ITEM_VIEW_TYPE.
        int type = 1;
        for (Iterator iterator = sections.keySet().iterator(); iterator.hasNext();) {
            Object section = iterator.next();
            Adapter adapter = (Adapter) sections.get(section);
            int size = adapter.getCount() + 1;
            if (position == 0) {
                return 0;
            } else if (position < size) {
                return type + adapter.getItemViewType(position - 1);
            }
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    @Override
    public final boolean isEnabled(int position) {
        // Header rows, type 0, cannot be selected or clicked.
        return getItemViewType(position) != 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for (Iterator iterator = sections.keySet().iterator(); iterator.hasNext();) {
            Object section = iterator.next();
            Adapter adapter = (Adapter) sections.get(section);
            int size = adapter.getCount() + 1;
            if (position == 0) {
                // In the no-index mode the single null header is shrunk to 1 px high, so the list
                // appears to have no header.
                if (indexVisibility == View.GONE) {
                    convertView = headerAdapter.getView(sectionnum, convertView, parent);
                    final ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
                    layoutParams.height = 1;
                    convertView.setLayoutParams(layoutParams);
                    return convertView;
                } else {
                    
                    convertView = headerAdapter.getView(sectionnum, convertView, parent);
                    return convertView;
                }
            } else if (position < size) {
                // The header row takes slot 0 of each section, so the section adapter gets
                // position − 1.
                return adapter.getView(position - 1, convertView, parent);
            }
            position -= size;
            sectionnum++;
        }
        return null;
    }
}
