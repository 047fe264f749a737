/*
 * Serves as the single View.OnClickListener for row buttons, plan links, settings rows, the macro
 * screen's close button, search tabs and the queue overlay; the kind given at construction decides
 * how target is cast and which branch runs. Row branches first check the button's tag_gbn, so
 * disabled buttons do nothing. They then read the LectureItem from tag_lecture and hand it to the
 * screen's save, plan or confirm step. Confirm steps build an OK/Cancel dialog and attach a
 * listener that carries the item on to the next call.
 */
package app.basket.callbacks;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.AppConfig;
import app.AppState;
import app.UrlBuilder;
import app.beldenix.web.Tab4DialogCallback;
import app.core.CoreTab1DetailAdapter;
import app.dialog.AlertDialogBuilder;
import app.event.ActivityCallback;
import app.handlers.MultiActionCallback;
import app.handlers.SettingLogoutCallback;
import app.listener.NetFunnelOverlay;
import app.model.LectureItem;
import app.model.ServerConfig;
import app.ui.SearchType;
import kr.co.rennovel.common.activity.basket.BasketActivityTab1Detail;
import kr.co.rennovel.common.activity.basket.BasketActivityTab3;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab1;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3Detail;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab4;
import kr.co.rennovel.common.activity.beldenix.BeldenixMacro;
import kr.co.rennovel.common.activity.common.PlanActivity;
import kr.co.rennovel.common.activity.main.SettingActivity;
import kr.co.rennovel.common.view.SearchView;
import kr.co.rennovel.skku.R;

/**
 * One click listener for many buttons; kind picks the screen and the type of target:
 * 0 basket detail save, 2 basket delete, 5 registration Tab1 save, 7 registration Tab3Detail save,
 * 8 registration Tab4 cancel (target the LectureListAdapter of that screen); 3 lecture plan
 * (CoreTab1DetailAdapter); 4 settings rows (SettingActivity); 9 macro close (BeldenixMacro);
 * 10 search tabs (SearchView); 11 queue overlay close (NetFunnelOverlay).
 * Row buttons carry R.string.tag_gbn ("1" first, "2" second button) and R.string.tag_lecture.
 */
public final class ClickDispatcher implements View.OnClickListener {

    public final Object target;
    public final int kind;

    public ClickDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                // A target of the wrong type for the kind fails with ClassCastException at these
                // casts, before any tag is read.
                LectureListAdapter adapter = (LectureListAdapter) target;
                // Mode 0 keeps the activity in clickHandler.
                BasketActivityTab1Detail detail = (BasketActivityTab1Detail) adapter.clickHandler;
                if (!isLiveButton(v)) {
                    break;
                }
                LectureItem item = (LectureItem) v.getTag(R.string.tag_lecture);
                // The item's key goes along as the section only when the screen's bunbanYn is "Y";
                // otherwise null is passed.
                detail.loadPagingConfig(item.code, "Y".equals(detail.bunbanYn) ? item.key : null, null);
                break;
            }
            case 2: {
                LectureListAdapter adapter = (LectureListAdapter) target;
                BasketActivityTab3 tab = (BasketActivityTab3) adapter.tabHost;
                if (!isLiveButton(v)) {
                    break;
                }
                LectureItem item = (LectureItem) v.getTag(R.string.tag_lecture);
                AlertDialogBuilder confirm = confirmDialog(tab, item);
                // Kind 5 on BasketTab3Callback makes OK on this dialog run tab.startDelete for the
                // item.
                confirm.listener = new BasketTab3Callback(tab, item, 5);
                confirm.show();
                break;
            }
            case 3: {
                CoreTab1DetailAdapter adapter = (CoreTab1DetailAdapter) target;
                // There is no tag_gbn check here, so every plan click opens the page.
                LectureItem item = (LectureItem) v.getTag(R.string.tag_lecture);
                ServerConfig server = AppState.getInstance().getServerList()
                        .findServer(AppState.getInstance().getSessionStore().univCode);
                String url = UrlBuilder.buildUrl(server, "/core?attribute=jsp_lecturePlan")
                        + "&lectCd=" + item.code + "&bunban=" + item.key;
                Intent intent = new Intent(adapter.activity, PlanActivity.class);
                intent.putExtra("PLAN_URL", url);
                adapter.activity.startActivity(intent);
                break;
            }
            case 4:
                // The row number comes from the view's plain tag and must be an Integer from 0 to
                // 3.
                onSettingRow((SettingActivity) target, (Integer) v.getTag());
                break;
            case 5: {
                LectureListAdapter adapter = (LectureListAdapter) target;
                BeldenixActivityTab1 tab = (BeldenixActivityTab1) adapter.tabHost;
                if (!isLiveButton(v)) {
                    break;
                }
                LectureItem item = (LectureItem) v.getTag(R.string.tag_lecture);
                // The reply handler finds the row's buttons from the one pressed.
                tab.contentView = v;
                tab.loadPagingConfig(item, "Y".equals(tab.bunbanYn) ? item.key : null, null);
                break;
            }
            case 7: {
                LectureListAdapter adapter = (LectureListAdapter) target;
                BeldenixActivityTab3Detail detail = (BeldenixActivityTab3Detail) adapter.tabHost;
                if (!isLiveButton(v)) {
                    break;
                }
                LectureItem item = (LectureItem) v.getTag(R.string.tag_lecture);
                detail.loadPagingConfig(item.code, "Y".equals(detail.bunbanYn) ? item.key : null, null);
                break;
            }
            case 8: {
                LectureListAdapter adapter = (LectureListAdapter) target;
                BeldenixActivityTab4 tab = (BeldenixActivityTab4) adapter.tabHost;
                if (!isLiveButton(v)) {
                    break;
                }
                LectureItem item = (LectureItem) v.getTag(R.string.tag_lecture);
                AlertDialogBuilder confirm = confirmDialog(tab, item);
                // The listener kind follows the button pressed: tag_gbn "1" gives 0, and "2", the
                // only other live value, gives 1.
                confirm.listener = new Tab4DialogCallback(this, item, "1".equals(v.getTag(R.string.tag_gbn)) ? 0 : 1);
                confirm.show();
                break;
            }
            case 9: {
                // The keyboard is hidden before finishing so it does not stay over the screen
                // behind.
                BeldenixMacro macro = (BeldenixMacro) target;
                ((InputMethodManager) macro.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(macro.inputField.getWindowToken(), 0);
                // Result code 1 without "200": the page behind runs callBackCancelFunction.
                Intent result = new Intent();
                result.putExtra("result", "cancel");
                macro.setResult(1, result);
                macro.finish();
                break;
            }
            case 10: {
                SearchView searchView = (SearchView) target;
                int index = 0;
                // Every tab is deselected while the loop looks for the pressed one. With buttons
                // a, b and c and b pressed, index ends at 1 and only b is selected again; a view
                // not in the array leaves index at 0.
                for (int i = 0; i < searchView.buttons.length; i++) {
                    searchView.buttons[i].setSelected(false);
                    if (searchView.buttons[i] == v) {
                        index = i;
                    }
                }
                v.setSelected(true);
                searchView.searchType = (SearchType) v.getTag();
                searchView.selectTab(index);
                // The callback is optional and gets the trimmed search text, so "  math " arrives
                // as "math".
                if (searchView.selectionCallback != null) {
                    searchView.selectionCallback.onSelected(searchView.searchType,
                            searchView.searchText.getText().toString().trim());
                }
                break;
            }
            default:
                // The close button takes the queue overlay away.
                ((NetFunnelOverlay) target).callback.finish();
                break;
        }
    }

    /**
     * "1" and "2" are live buttons; "3" and "4" mark buttons a reply has disabled.
     */
    static boolean isLiveButton(View v) {
        // The tags are compared with equals, so a missing tag (null) counts as not live.
        Object gbn = v.getTag(R.string.tag_gbn);
        return "1".equals(gbn) || "2".equals(gbn);
    }

    /**
     * OK / Cancel over the row's course name.
     */
    static AlertDialogBuilder confirmDialog(Context context, LectureItem item) {
        ActivityCallback strings = AppConfig.strings;
        // The title falls back to the course code when the item has no title.
        AlertDialogBuilder confirm = AlertDialogBuilder.create(context, item.title != null ? item.title : item.code);
        confirm.setPositiveButton(strings.getString("text_ok"));
        confirm.setNegativeButton(strings.getString("text_cancel"));
        return confirm;
    }

    /**
     * Tags 0 version, 1 logout, 2 reset, 3 language; the last three ask first.
     */
    void onSettingRow(SettingActivity activity, int row) {
        ActivityCallback strings = AppConfig.strings;
        if (row == 0) {
            // A Context-built DatabaseHelper only answers the version name, or "" when the lookup
            // fails.
            String version = new DatabaseHelper(activity.getApplicationContext()).getVersionName();
            AlertDialogBuilder.create(activity, strings.getString("set_version") + " " + version).show();
            return;
        }
        // Index 0 is never read because row 0 returned above; a row outside 0 to 3 throws here.
        String[] labels = {null, "set_logout", "set_reset", "set_lang"};
        AlertDialogBuilder confirm = AlertDialogBuilder.create(activity, strings.getString(labels[row]));
        confirm.setPositiveButton(strings.getString("text_ok"));
        confirm.setNegativeButton(strings.getString("text_cancel"));
        // Logout and language share SettingLogoutCallback with kinds 0 and 1, and reset goes to
        // MultiActionCallback kind 3.
        if (row == 1) {
            confirm.listener = new SettingLogoutCallback(this, 0);
        } else if (row == 2) {
            confirm.listener = new MultiActionCallback(this, 3);
        } else {
            confirm.listener = new SettingLogoutCallback(this, 1);
        }
        confirm.show();
    }
}
