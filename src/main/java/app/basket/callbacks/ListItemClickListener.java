/*
 * Routes a tap on a list row to the next screen, with one listener class serving many activities.
 * The int type given at construction picks the class that the held BaseActivity is cast to, so the
 * pair must match or the first tap throws ClassCastException. Search and list screens read the
 * tapped row's Map for its "code". They then pick a detail screen, web or native from one
 * character of a flag string, or a Hakgwa or Prof sub-list, and start it with the code as the CODE
 * extra. The timetable only relabels a text view, the main menu opens an entry behind a one-second
 * tap guard, and the registered list starts a modify screen for a result.
 */
package app.basket.callbacks;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

import app.AppConfig;
import app.AppState;
import app.BaseActivity;
import app.content.AppUtils;
import app.model.LectureItem;
import app.model.SavedItem;
import app.event.LocalizedText;
import app.ui.SearchType;
import kr.co.rennovel.common.activity.basket.BasketActivityTab1;
import kr.co.rennovel.common.activity.basket.BasketActivityTab1Detail;
import kr.co.rennovel.common.activity.basket.BasketActivityTab1DetailWeb;
import kr.co.rennovel.common.activity.basket.BasketActivityTab1Hakgwa;
import kr.co.rennovel.common.activity.basket.BasketActivityTab1Prof;
import kr.co.rennovel.common.activity.common.TimetableActivity;
import kr.co.rennovel.common.activity.core.CoreActivityTab1;
import kr.co.rennovel.common.activity.core.CoreActivityTab1Detail;
import kr.co.rennovel.common.activity.core.CoreActivityTab1DetailWeb;
import kr.co.rennovel.common.activity.core.CoreActivityTab1Hakgwa;
import kr.co.rennovel.common.activity.core.CoreActivityTab1Prof;
import kr.co.rennovel.common.activity.main.MainActivity;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3Detail;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3DetailWeb;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3Hakgwa;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3Prof;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab4;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab4Modify;

/**
 * Shared item click handler; {@code type} selects which screen owns the list.
 */
public final class ListItemClickListener implements AdapterView.OnItemClickListener {

  /**
   * Selects the screen: 0 to 2 are the basket list, Hakgwa and Prof screens, 3 the timetable, 4 to
   * 6 the core list, Hakgwa and Prof screens, 7 the main menu, 8 and 9 the beldenix list and Hakgwa
   * screens, 11 the registered list. Every other value is the beldenix Prof screen.
   */
  public final int type;

  /**
   * Cast in each case of onItemClick to the activity class that type names; it is also the Context
   * for every Intent built there.
   */
  public final BaseActivity activity;

  public ListItemClickListener(BaseActivity activity, int type) {
    this.type = type;
    this.activity = activity;
  }

  @Override
  public final void onItemClick(AdapterView parent, View view, int position, long id) {
    // position indexes the cast activity's adapter, or its items array for type 3; parent is read
    // only by type 7.
    switch (this.type) {
      case 0: {
        BasketActivityTab1 target = (BasketActivityTab1) this.activity;

        // Rows are Maps keyed by column name; a row without "code" yields null, and that null is
        // still sent as the CODE extra.
        Map item = (Map) target.adapter.getItem(position);
        String selectedCode = (String) item.get("code");
        String skipSubject = (String) item.get("skip_subject");

        Intent nextIntent;
        AppState state = AppState.getInstance();
        state.getServerList().findServer(state.getSessionStore().univCode);

        // a 'Y' flag picks the web based detail screen
        boolean webPost = false;
        if (target.basketJsp != null) {
          // Only the first character counts, so "Y" and "YN" pick the web screen, while null, ""
          // and "NY" keep the native one.
          char[] s = target.basketJsp.toCharArray();
          webPost = s.length > 0 && s[0] == 'Y';
        }

        // MAJOR and PROF rows open their own sub-list unless skip_subject is exactly "Y", which
        // sends them straight to a detail screen; any other searchType goes to a detail screen.
        if (target.searchType == SearchType.MAJOR) {

          if (skipSubject != null && "Y".equals(skipSubject)) {
            if (webPost) {
              nextIntent = new Intent(target, BasketActivityTab1DetailWeb.class);
            } else {
              nextIntent = new Intent(target, BasketActivityTab1Detail.class);
            }
          } else {
            nextIntent = new Intent(target, BasketActivityTab1Hakgwa.class);
          }
        } else if (target.searchType == SearchType.PROF) {
          if (skipSubject != null && "Y".equals(skipSubject)) {
            if (webPost) {
              nextIntent = new Intent(target, BasketActivityTab1DetailWeb.class);
            } else {
              nextIntent = new Intent(target, BasketActivityTab1Detail.class);
            }
          } else {
            nextIntent = new Intent(target, BasketActivityTab1Prof.class);
          }
        } else {
          if (webPost) {
            nextIntent = new Intent(target, BasketActivityTab1DetailWeb.class);
          } else {
            nextIntent = new Intent(target, BasketActivityTab1Detail.class);
          }
        }
        // The same CODE extra is sent whether the next screen is a sub-list or a detail screen.
        nextIntent.putExtra("CODE", selectedCode);
        target.startActivity(nextIntent);
        break;
      }
      case 1: {
        // Rows on this sub-list go to a detail screen, either web or native, and the screen's own
        // code travels as HAKGWA beside the row's CODE.
        BasketActivityTab1Hakgwa target = (BasketActivityTab1Hakgwa) this.activity;

        Map item = (Map) target.adapter.getItem(position);
        String selectedCode = (String) item.get("code");

        String hakgwaCode = target.code;

        String lastCode = selectedCode;
        Intent intent;
        AppState state = AppState.getInstance();
        state.getServerList().findServer(state.getSessionStore().univCode);
        boolean webPost = false;
        if (target.basketJsp != null) {
          char[] s = target.basketJsp.toCharArray();
          webPost = s.length > 0 && s[0] == 'Y';
        }

        if (webPost) {
          intent = new Intent(target, BasketActivityTab1DetailWeb.class);
        } else {
          intent = new Intent(target, BasketActivityTab1Detail.class);
        }
        intent.putExtra("CODE", lastCode);
        intent.putExtra("HAKGWA", hakgwaCode);
        target.startActivity(intent);
        break;
      }
      case 2: {
        // Mirrors case 1, but the screen's own code is sent as PROF instead of HAKGWA.
        BasketActivityTab1Prof target = (BasketActivityTab1Prof) this.activity;

        Map item = (Map) target.adapter.getItem(position);
        String selectedCode = (String) item.get("code");

        String profCode = target.code;
        String lastCode = selectedCode;
        Intent intent;

        AppState state = AppState.getInstance();
        state.getServerList().findServer(state.getSessionStore().univCode);
        boolean webPost = false;
        if (target.basketJsp != null) {
          char[] s = target.basketJsp.toCharArray();
          webPost = s.length > 0 && s[0] == 'Y';
        }

        if (webPost) {
          intent = new Intent(target, BasketActivityTab1DetailWeb.class);
        } else {
          intent = new Intent(target, BasketActivityTab1Detail.class);
        }
        intent.putExtra("CODE", lastCode);
        intent.putExtra("PROF", profCode);
        target.startActivity(intent);
        break;
      }
      case 3: {
        TimetableActivity target = (TimetableActivity) this.activity;

        // Reads the activity's items array directly, so position must lie inside it or
        // ArrayIndexOutOfBoundsException is thrown.
        Object item = target.items[position];

        // A null slot or one holding another type falls to the else branch and shows the label
        // alone.
        if (item != null && item instanceof SavedItem) {
          SavedItem selected = (SavedItem) item;
          // The label becomes the localized text_selected string, a space and the item's code, for
          // example "<text_selected> A101" for code A101.
          target.contentsText.setText(AppConfig.strings.getString("text_selected") + " " + selected.code);
        } else {
          // Concatenating with "" turns a null lookup into the text "null" instead of passing null
          // to setText.
          target.contentsText.setText("" + AppConfig.strings.getString("text_selected"));
        }

        break;
      }
      case 4: {
        // Same routing as case 0 with the core screen classes, but rows come from searchAdapter,
        // the flag is searchJsp, and no server lookup is made.
        CoreActivityTab1 target = (CoreActivityTab1) this.activity;

        Map item = (Map) target.searchAdapter.getItem(position);
        String selectedCode = (String) item.get("code");
        String skipSubject = (String) item.get("skip_subject");

        Intent nextIntent;
        boolean webPost = false;
        if (target.searchJsp != null) {
          // First-character rule as in case 0: "Y..." picks CoreActivityTab1DetailWeb.
          char[] s = target.searchJsp.toCharArray();
          webPost = s.length > 0 && s[0] == 'Y';
        }

        if (target.searchType == SearchType.MAJOR) {
          if (skipSubject != null && "Y".equals(skipSubject)) {
            if (webPost) {
              nextIntent = new Intent(target, CoreActivityTab1DetailWeb.class);
            } else {
              nextIntent = new Intent(target, CoreActivityTab1Detail.class);
            }
          } else {
            nextIntent = new Intent(target, CoreActivityTab1Hakgwa.class);
          }
        } else if (target.searchType == SearchType.PROF) {
          if (skipSubject != null && "Y".equals(skipSubject)) {
            if (webPost) {
              nextIntent = new Intent(target, CoreActivityTab1DetailWeb.class);
            } else {
              nextIntent = new Intent(target, CoreActivityTab1Detail.class);
            }
          } else {
            nextIntent = new Intent(target, CoreActivityTab1Prof.class);
          }
        } else {
          if (webPost) {
            nextIntent = new Intent(target, CoreActivityTab1DetailWeb.class);
          } else {
            nextIntent = new Intent(target, CoreActivityTab1Detail.class);
          }
        }
        nextIntent.putExtra("CODE", selectedCode);
        target.startActivity(nextIntent);
        break;
      }
      case 5: {
        // Like case 1 for the core screens: rows here go to a detail screen and carry the screen's
        // code as HAKGWA.
        CoreActivityTab1Hakgwa target = (CoreActivityTab1Hakgwa) this.activity;

        Map item = (Map) target.searchAdapter.getItem(position);
        String selectedCode = (String) item.get("code");

        String hakgwaCode = target.code;
        String lastCode = selectedCode;
        Intent intent;

        boolean webPost = false;
        if (target.searchJsp != null) {
          char[] s = target.searchJsp.toCharArray();
          webPost = s.length > 0 && s[0] == 'Y';
        }

        if (webPost) {
          intent = new Intent(target, CoreActivityTab1DetailWeb.class);
        } else {
          intent = new Intent(target, CoreActivityTab1Detail.class);
        }
        intent.putExtra("CODE", lastCode);
        intent.putExtra("HAKGWA", hakgwaCode);
        target.startActivity(intent);
        break;
      }
      case 6: {
        // Like case 2 for the core screens: the detail screen gets the row's CODE and the screen's
        // code as PROF.
        CoreActivityTab1Prof target = (CoreActivityTab1Prof) this.activity;

        Map item = (Map) target.searchAdapter.getItem(position);
        String selectedCode = (String) item.get("code");

        String lastCode = selectedCode;
        Intent intent;

        boolean webPost = false;
        if (target.searchJsp != null) {
          char[] s = target.searchJsp.toCharArray();
          webPost = s.length > 0 && s[0] == 'Y';
        }

        if (webPost) {
          intent = new Intent(target, CoreActivityTab1DetailWeb.class);
        } else {
          intent = new Intent(target, CoreActivityTab1Detail.class);
        }
        intent.putExtra("CODE", lastCode);
        intent.putExtra("PROF", target.code);
        target.startActivity(intent);
        break;
      }
      case 7: {
        // the menu index is the last character of the item's code
        String cmpCode = ((LocalizedText) parent.getItemAtPosition(position)).textEn;
        // The last character of textEn is parsed, so "menu3" gives 3; an empty textEn makes
        // substring(-1, 0) throw StringIndexOutOfBoundsException before the guard runs.
        int selectedPosition = AppUtils.parseIntSafe(cmpCode.substring(cmpCode.length() - 1, cmpCode.length()));

        // elapsedRealtime is monotonic and counts time in sleep, so changing the wall clock cannot
        // open or block the guard.
        long now = SystemClock.elapsedRealtime();
        MainActivity target = (MainActivity) this.activity;

        // ignore repeated taps within one second
        if (now - target.lastActiveTime >= 1000L) {
          // The time is stored before the menu opens. For example, taps at 5000 and 5800 ms open
          // the menu once. A third tap at 6100 ms opens it again, because 6100 - 5000 >= 1000 and
          // ignored taps never move lastActiveTime.
          target.lastActiveTime = SystemClock.elapsedRealtime();

          MainActivity.openMenu(target, selectedPosition);
        }
        break;
      }
      case 8: {
        BeldenixActivityTab3 target = (BeldenixActivityTab3) this.activity;
        // The beldenix list reads adapter and beldenixJsp rather than the core screens'
        // searchAdapter and searchJsp.
        Map item = (Map) target.adapter.getItem(position);
        String selectedCode = (String) item.get("code");
        String skipSubject = (String) item.get("skip_subject");

        Intent nextIntent;
        boolean webPost = false;
        if (target.beldenixJsp != null) {
          char[] s = target.beldenixJsp.toCharArray();
          // The beldenix screens read the third character of their flag. Strings shorter than three
          // characters mean the native detail screen, so "NNY" picks web and "Y" does not.
          webPost = s.length > 2 && s[2] == 'Y';
        }

        // Same routing as case 0, keyed on the tab's searchType, with the beldenix screen
        // classes.
        if (target.searchType == SearchType.MAJOR) {
          if (skipSubject != null && "Y".equals(skipSubject)) {
            if (webPost) {
              nextIntent = new Intent(target, BeldenixActivityTab3DetailWeb.class);
            } else {
              nextIntent = new Intent(target, BeldenixActivityTab3Detail.class);
            }
          } else {
            nextIntent = new Intent(target, BeldenixActivityTab3Hakgwa.class);
          }
        } else if (target.searchType == SearchType.PROF) {
          if (skipSubject != null && "Y".equals(skipSubject)) {
            if (webPost) {
              nextIntent = new Intent(target, BeldenixActivityTab3DetailWeb.class);
            } else {
              nextIntent = new Intent(target, BeldenixActivityTab3Detail.class);
            }
          } else {
            nextIntent = new Intent(target, BeldenixActivityTab3Prof.class);
          }
        } else {
          if (webPost) {
            nextIntent = new Intent(target, BeldenixActivityTab3DetailWeb.class);
          } else {
            nextIntent = new Intent(target, BeldenixActivityTab3Detail.class);
          }
        }
        // As in case 0, only CODE is sent, whichever of the sub-list or detail screens was picked.
        nextIntent.putExtra("CODE", selectedCode);
        target.startActivity(nextIntent);
        break;
      }
      case 9: {
        // Always opens a beldenix detail screen, using the third-character flag rule of case 8,
        // and sends the screen's code as HAKGWA.
        BeldenixActivityTab3Hakgwa target = (BeldenixActivityTab3Hakgwa) this.activity;

        Map item = (Map) target.adapter.getItem(position);
        String selectedCode = (String) item.get("code");

        String hakgwaCode = target.code;

        String lastCode = selectedCode;
        Intent intent;
        AppState state = AppState.getInstance();
        state.getServerList().findServer(state.getSessionStore().univCode);
        boolean webPost = false;
        if (target.beldenixJsp != null) {
          char[] s = target.beldenixJsp.toCharArray();
          webPost = s.length > 2 && s[2] == 'Y';
        }

        if (webPost) {
          intent = new Intent(target, BeldenixActivityTab3DetailWeb.class);
        } else {
          intent = new Intent(target, BeldenixActivityTab3Detail.class);
        }
        intent.putExtra("CODE", lastCode);
        intent.putExtra("HAKGWA", hakgwaCode);
        target.startActivity(intent);
        break;
      }
      case 11: {
        // A registered row opens its modify page; the section goes with it as the cancel sends it.
        BeldenixActivityTab4 target = (BeldenixActivityTab4) this.activity;
        // This adapter holds LectureItem objects, not Maps, so the code comes from item.code.
        LectureItem item = (LectureItem) target.adapter.getItem(position);

        Intent intent = new Intent(target, BeldenixActivityTab4Modify.class);
        intent.putExtra("lectCd", item.code);
        // The match ignores case, so "y" counts as well; otherwise the extra is null. A null
        // bunbanYnKey throws NullPointerException here.
        intent.putExtra("bunban", target.bunbanYnKey.equalsIgnoreCase("Y") ? item.key : null);
        intent.putExtra("extra", "");
        // Started for a result with request code 1, so BeldenixActivityTab4 receives that code in
        // onActivityResult when the modify screen finishes.
        target.startActivityForResult(intent, 1);
        break;
      }
      // Every type outside 0 to 9 and 11 lands here, so an unmapped value still casts the activity to
      // BeldenixActivityTab3Prof.
      default: {
        BeldenixActivityTab3Prof target = (BeldenixActivityTab3Prof) this.activity;
        // Rows are read like case 8, but this screen's code goes along as PROF.
        Map item = (Map) target.adapter.getItem(position);
        String selectedCode = (String) item.get("code");

        Intent intent = new Intent(target, BeldenixActivityTab3Detail.class);
        AppState state = AppState.getInstance();
        state.getServerList().findServer(state.getSessionStore().univCode);
        String profCode = target.code;

        String lastCode = selectedCode;

        boolean webPost = false;
        if (target.beldenixJsp != null) {
          char[] s = target.beldenixJsp.toCharArray();
          webPost = s.length > 2 && s[2] == 'Y';
        }

        // The screen is chosen by the third-character flag as in cases 8 and 9: "NNY" gives
        // BeldenixActivityTab3DetailWeb, and "Y" or null gives BeldenixActivityTab3Detail.
        if (webPost) {
          intent = new Intent(target, BeldenixActivityTab3DetailWeb.class);
        } else {
          intent = new Intent(target, BeldenixActivityTab3Detail.class);
        }
        intent.putExtra("CODE", lastCode);
        intent.putExtra("PROF", profCode);
        target.startActivity(intent);
      }
    }
  }
}
