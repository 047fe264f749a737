/*
 * A vertical index bar that draws section labels evenly down its height and turns touches into a
 * section number for a ChangeListener. The label set depends on the language captured at
 * construction ("en" or any other value) and on the current orientation; landscape uses shorter
 * lists. onDraw and onTouchEvent compute the same cell height, height / (labels + 1), so the
 * touched cell matches the drawn one. In landscape, the touched label is mapped back to its
 * portrait index, so the listener always receives portrait positions.
 */
package kr.co.rennovel.lib.view;

import app.AppConfig;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.dialog.ChangeListener;

/**
 * IndexView.
 * 
 */
public class IndexView extends View {
    public ChangeListener indexTouchListener;
    /**
     * Captured once in the constructor; a later change to AppConfig.language does not affect an
     * existing view.
     */
    public final String language;
    /**
     * The portrait arrays also serve as section titles in SectionedAdapter, so their order defines
     * the section numbers passed to the listener.
     */
    public static final String[] koreanInitials = { "#", "ㄱ", "ㄴ", "ㄷ", "ㄹ", "ㅁ", "ㅂ", "ㅅ", "ㅇ", "ㅈ", "ㅊ", "ㅋ", "ㅌ", "ㅍ", "ㅎ", "a-z" };
    public static final String[] englishGroups = { "#", "a-b", "c-d", "e-f", "g-h", "i-j", "k-l", "m-n", "o-p", "q-r", "s-t", "u-v", "w-x", "y-z", "ㄱ-ㅎ" };
    public static final String[] koreanLandscapeIndexes = { "#", "a-z", "ㄱ", "ㄷ", "ㅁ", "ㅅ", "ㅈ", "ㅋ", "ㅍ" };
    public static final String[] englishLandscapeIndexes = { "#", "a-d", "e-h", "i-l", "m-p", "q-t", "u-x", "y-z", "ㄱ-ㅎ" };
    public final DisplayMetrics displayMetrics;
    public Configuration configuration;

    public IndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        language = AppConfig.language;
        displayMetrics = context.getResources().getDisplayMetrics();
        // ARGB value with alpha 0x44: a mostly transparent white behind the labels.
        int color = 0x44ffffff;
        setBackgroundColor(color);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        // The preference must hold a color string Color.parseColor accepts, or drawing throws
        // IllegalArgumentException.
        paint.setColor(Color.parseColor(AppConfig.prefs.getText("fgcolor_indexing")));
        int textSize = 12;
        // 12 sp is converted to pixels using the display's scaled density.
        int sp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, displayMetrics);
        paint.setTextSize(sp);
        paint.setTextAlign(Paint.Align.CENTER);
        float xPos = getMeasuredWidth() / 2;

        final String[] sections;
        configuration = this.getContext().getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sections = language.equals("en") ? englishLandscapeIndexes : koreanLandscapeIndexes;
        } else {
            sections = language.equals("en") ? englishGroups : koreanInitials;
        }
        // Integer division happens before the float conversion. With a height of 800 and 16 labels
        // the cell is 800 / 17 = 47, and label i's baseline is drawn at (i + 1) * 47: 47, 94 …
        // 752.
        float cellHeight = getMeasuredHeight() / (sections.length + 1);
        for (int i = 0; i < sections.length; i++) {
            float yPos = cellHeight + (i * cellHeight);
            canvas.drawText(String.valueOf(sections[i]), xPos, yPos, paint);
        }
        super.onDraw(canvas);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        final String[] sections;
 
        configuration = getContext().getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sections = language.equals("en") ? englishLandscapeIndexes : koreanLandscapeIndexes;
        } else {
            sections = language.equals("en") ? englishGroups : koreanInitials;
        }
        // If the measured height is smaller than sections.length + 1, cellHeight is 0 and the
        // division below throws ArithmeticException.
        int cellHeight = (getMeasuredHeight() / (sections.length + 1));
        int touchY = (int) event.getY();
        // With a cell of 47, a touch at y = 100 gives cell 2. The clamping below keeps drags above
        // or below the view on the first or last label.
        int cellIndex = (touchY / cellHeight);
        if (cellIndex >= sections.length) {
            cellIndex = sections.length - 1;
        } else if (cellIndex < 0) {
            cellIndex = 0;
        }
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // the landscape bar has fewer cells: report the portrait cell that starts with the
            // same letter, as the lists are indexed by the portrait cells
            String[] portrait = language.equals("en") ? englishGroups : koreanInitials;
            // Matching is on the first character only. English landscape "e-h" maps to portrait
            // "e-f" (index 3), Korean "a-z" maps to index 15, and "ㄱ-ㅎ" maps to the English
            // portrait "ㄱ-ㅎ" (index 14).
            for (int i = 0; i < portrait.length; i++) {
                if (portrait[i].charAt(0) == sections[cellIndex].charAt(0)) {
                    cellIndex = i;
                    break;
                }
            }
        }
        // With no listener set, touches are still consumed but have no effect.
        if (indexTouchListener != null) {
            indexTouchListener.scrollToSection(cellIndex);
        }
        // Returning true for every event keeps move events arriving while the finger drags along
        // the bar.
        return true;
    }

    /**
     * setOnIndexTouchListener
     * 
     * @param listener the listener
     */
    public void setOnIndexTouchListener(ChangeListener listener) {
        indexTouchListener = listener;
    }
}
