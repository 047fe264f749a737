/*
 * Routes callbacks from dialogs, network responses, section indexes, search pickers and retry
 * prompts to a screen, choosing the behaviour from the kind number given at construction. target
 * holds either the screen or a helper that wraps it, and each branch casts it to the type it
 * expects, so a kind paired with the wrong target throws ClassCastException. Many dialog kinds
 * send the user to LoginActivity and finish the current screen. onResponse chains itself into new
 * dialogs by passing this as the target of a new callback, so the later onDialogResult unwraps
 * this.target and then its target to reach the screen.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.AppConfig;
import app.AppState;
import app.UrlBuilder;
import app.basket.callbacks.BackgroundTask;
import app.dialog.AlertDialogBuilder;
import app.dialog.ChangeListener;
import app.dispatch.ResponseListener;
import app.handlers.MainResponseHandler;
import app.handlers.MultiActionCallback;
import app.handlers.SettingLogoutRedirectCallback;
import app.listener.ActionListener;
import app.model.CourseGroup;
import app.model.TextRecord;
import app.beldenix.web.MacroSubmitListener;
import app.beldenix.web.BeldenixTab2Controller;
import app.beldenix.web.Tab2JsBridge;
import app.beldenix.web.Tab3DetailHandler;
import app.beldenix.web.Tab3DetailJsBridge;
import app.beldenix.web.Tab3JsBridge;
import app.beldenix.web.Tab4Handler;
import app.beldenix.web.Tab4ModifyJsBridge;
import app.ui.SearchType;
import app.ui.SelectionCallback;

import kr.co.rennovel.common.activity.core.CoreActivityTab4;
import kr.co.rennovel.common.activity.core.CoreActivityTab4Web;
import kr.co.rennovel.common.activity.core.SpareActivity;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.main.MainActivity;
import kr.co.rennovel.common.activity.main.SettingActivity;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab1;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab2;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab2Web;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3Detail;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3DetailWeb;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3Hakgwa;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab3Prof;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab4;
import kr.co.rennovel.common.activity.beldenix.BeldenixMacro;

public final class ActivityCallback implements ActionListener,
		app.dialog.DialogListener, ResponseListener, SelectionCallback,
		ChangeListener {
	/**
	 * Selects the branch in every method, but the same number means different things in different
	 * methods: 0 reloads the temp list in proceed, yet falls to the macro branch in
	 * onDialogResult.
	 */
	public final int kind;
	/**
	 * The type this must hold depends on both kind and the method called; each branch casts it
	 * without checking.
	 */
	public final Object target;

	public ActivityCallback(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	/**
	 * Kind 0 reloads the CoreActivityTab4 temp list; every other kind treats target as
	 * BeldenixActivityTab1.
	 */
	@Override
	public void proceed() {
		// retry dispatches on the same kinds to the same two loaders, so both entry points behave
		// alike.
		switch (this.kind) {
		case 0:
			CoreActivityTab4.loadTempList((CoreActivityTab4) this.target);
			break;
		default:
			BeldenixActivityTab1.loadBasket((BeldenixActivityTab1) this.target);
			break;
		}
	}

	/**
	 * Most kinds act only when result is 1. Kind 13 acts on any result, and kind 18 also handles
	 * result 3. Kinds with no case, such as 0, 10, 11, 16, 19, 22, 23 and 25, reach the default
	 * branch, which needs a MacroSubmitListener target.
	 */
	@Override
	public void onDialogResult(int result) {
		switch (this.kind) {
		case 1:
			if (1 == result) {
				// Here target is a callback of the app.event type, and its own target is the
				// CoreActivityTab4 to close.
				app.event.ActivityCallback callback = (app.event.ActivityCallback) this.target;

				Intent intent = new Intent((CoreActivityTab4) callback.target, LoginActivity.class);
				// CLEAR_TOP removes activities above an existing LoginActivity in the task, and
				// SINGLE_TOP reuses that instance instead of creating another.
				intent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP);
				CoreActivityTab4 activity = (CoreActivityTab4) callback.target;
				activity.startActivity(intent);
				activity.finish();
			}
			break;
		case 2:
			if (1 == result) {
				// The bridge builds this callback with kind 2 when its page reports status 999, so
				// the bridge's web field is the screen to close.
				CoreActivityTab4Web web = ((CoreWebBridge) this.target).web;

				Intent intent = new Intent(web, LoginActivity.class);
				intent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP);
				web.startActivity(intent);
				web.finish();
			}
			break;
		case 3:
			if (1 == result) {
				// SpareJsBridge builds this callback with kind 3 for a 999 status.
				SpareActivity spare = ((SpareJsBridge) this.target).activity;

				// Re-Login page
				Intent intent = new Intent(spare, LoginActivity.class);
				intent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP);
				spare.startActivity(intent);
				spare.finish();
			}
			break;
		case 4:
			// This kind only dismisses the progress indicator; LoginActivity stays open.
			if (1 == result) {
				((LoginActivity) this.target).dismissProgress();
			}
			break;
		case 5:
			if (1 == result) {
				// Kinds 5 and 6 do the same work, and both reach MainActivity through the
				// handler's activity field.
				MainActivity activity = ((MainResponseHandler) this.target).activity;

				Intent intent = new Intent(activity, LoginActivity.class);
				intent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(intent);
				activity.finish();
			}
			break;
		case 6:
			if (1 == result) {
				MainActivity activity = ((MainResponseHandler) this.target).activity;

				Intent intent = new Intent(activity, LoginActivity.class);
				intent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(intent);
				activity.finish();
			}
			break;
		case 7:
			if (1 == result) {
				// Clears the login flag before the process ends, because no code runs after
				// killProcess.
				AppState.getInstance().getSessionStore().loggedIn = false;

				MainActivity activity = (MainActivity) this.target;

				activity.finish();

				// Ends the app's own process right after finishing the screen, instead of
				// returning to an earlier activity.
				Process.killProcess(Process.myPid());
			}
			break;
		case 8:
			if (1 == result) {
				// Unlike kind 7, this keeps the process alive and sends the user to LoginActivity
				// after clearing the flag.
				AppState.getInstance().getSessionStore().loggedIn = false;

				MainActivity activity = (MainActivity) ((MultiActionCallback) this.target).target;

				Intent intent = new Intent(activity, LoginActivity.class);
				intent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(intent);
				activity.finish();
			}
			break;
		case 9:
			if (1 == result) {
				// The target is the kind 10 callback that onResponse built, so that callback's own
				// target is the SettingActivity.
				SettingActivity activity = (SettingActivity) ((ActivityCallback) this.target).target;

				Intent intent = new Intent(activity, LoginActivity.class);
				intent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(intent);
				activity.finish();
			}
			break;
		case 12:
			if (1 == result) {
				BeldenixActivityTab1 activity = (BeldenixActivityTab1) ((MultiActionCallback) this.target).target;

				Intent intent = new Intent(activity, LoginActivity.class);
				intent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(intent);
				activity.finish();
			}
			break;
		// Finishes the tab without checking result, so any button closes it.
		case 13:
			((BeldenixActivityTab2) this.target).finish();
			break;
		case 14:
			if (1 == result) {
				BeldenixActivityTab2 tab2 = ((BeldenixTab2Controller) this.target).tab;
				Intent intent = new Intent(tab2, LoginActivity.class);
				intent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP);
				tab2.startActivity(intent);
				tab2.finish();
			}
			break;
		case 15:
			if (1 == result) {
				BeldenixActivityTab2Web tab2Web = ((Tab2JsBridge) this.target).tab;

				Intent intent = new Intent(tab2Web, LoginActivity.class);
				intent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP);
				tab2Web.startActivity(intent);
				tab2Web.finish();
			}
			break;
		case 17:
			if (1 == result) {
				BeldenixActivityTab3 tab3 = ((Tab3JsBridge) this.target).tab;
				Intent intent = new Intent(tab3, LoginActivity.class);
				intent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP);
				tab3.startActivity(intent);
				tab3.finish();
			}
			break;
		case 18: {
			// The target is the kind 19 callback from onResponse. Result 1 repeats the detail
			// request on the same screen and result 3 closes it; any other result leaves the
			// failure state showing.
			final ActivityCallback callback = (ActivityCallback) this.target;

			if (1 == result) {
				BeldenixActivityTab3Detail.requestDetail((BeldenixActivityTab3Detail) callback.target);
			} else if (3 == result) {
				((BeldenixActivityTab3Detail) callback.target).finish();
			}
			break;
		}
		case 20:
			if (1 == result) {
				BeldenixActivityTab3Detail detail = ((Tab3DetailHandler) this.target).detail;

				Intent intent = new Intent(detail, LoginActivity.class);
				intent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP);
				detail.startActivity(intent);
				detail.finish();
			}
			break;
		case 21:
			if (1 == result) {
				BeldenixActivityTab3DetailWeb detailWeb = ((Tab3DetailJsBridge) this.target).web;

				Intent intent = new Intent(detailWeb, LoginActivity.class);
				intent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP);
				detailWeb.startActivity(intent);
				detailWeb.finish();
			}
			break;
		case 24:
			if (1 == result) {
				// Reaches the Tab4 screen through the kind 24 callback made by onResponse's
				// default branch, and reloads its list.
				BeldenixActivityTab4.loadList((BeldenixActivityTab4) ((ActivityCallback) this.target).target);
			}
			break;
		case 26:
			if (1 == result) {
				BeldenixActivityTab4 activity4 = ((Tab4Handler) this.target).tab;

				Intent intent = new Intent(activity4, LoginActivity.class);
				intent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity4.startActivity(intent);
				activity4.finish();
			}
			break;
		case 27:
			if (1 == result) {
				Tab4ModifyJsBridge bridge = (Tab4ModifyJsBridge) this.target;

				// Result code 2 goes back to the activity that started this tab before the tab
				// closes.
				bridge.tab.setResult(2);
				bridge.tab.finish();
			}
			break;
		// Every kind without its own case arrives here.
		default:
			if (1 == result) {
				BeldenixMacro macro = ((MacroSubmitListener) this.target).macroActivity;

				// The intent is built from macro.activity, but it is started and finished from
				// macro itself.
				Intent intent = new Intent(macro.activity, LoginActivity.class);
				intent.addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_SINGLE_TOP);
				macro.startActivity(intent);

				// Toggles the soft keyboard with SHOW_IMPLICIT before the macro screen finishes.
				InputMethodManager imm = (InputMethodManager) macro.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				// Re-Login page
				macro.finish();
			}
			break;
		}
	}

	/**
	 * A null record means the request failed. Status 999 shows the server text with a re-login
	 * listener. Kinds 19 and default cast any other response to CourseGroup.
	 */
	@Override
	public void onResponse(TextRecord record) {
		// Kind 10 expects a SettingActivity target and kind 19 a BeldenixActivityTab3Detail; every
		// other kind expects a BeldenixActivityTab4.
		switch (this.kind) {
		case 10: {
			SettingActivity activity10 = (SettingActivity) this.target;
			// Dismissed before any branch, so the progress indicator closes whether the request
			// failed or not.
			activity10.dismissProgress();

			// request fail
			if (null == record) {
				// AppConfig.strings supplies the dialog texts by key.
				app.event.ActivityCallback strings = AppConfig.strings;
				AlertDialogBuilder dialog = AlertDialogBuilder.create(activity10, strings.getString("alert_msg_07"));
				dialog.setPositiveButton(strings.getString("text_reconnect"));
				dialog.setNegativeButton(strings.getString("text_cancel"));
				// The failure dialog offers reconnect or cancel, and SettingLogoutRedirectCallback
				// kind 0 receives the answer with this callback as its context.
				dialog.listener = new SettingLogoutRedirectCallback(this, 0);
				dialog.show();
			} else {
				// The record's order field carries the server status code.
				int status = record.order;

				if (status == 999) {
					AlertDialogBuilder dialog = AlertDialogBuilder.create(activity10, record.getText());
					dialog.show();
					// Kind 9 wraps this callback, so its onDialogResult reaches activity10 through
					// this.target and opens the login screen on result 1.
					dialog.listener = new ActivityCallback(this, 9);
				} else if (status == 200) {
					// A 200 with non-empty text shows that text first and leaves the next step to
					// SettingLogoutRedirectCallback kind 1. A 200 with null or empty text goes
					// straight to the login screen.
					if (record.getText() != null && !"".equals(record.getText())) {
						AlertDialogBuilder dialog = AlertDialogBuilder.create(activity10, record.getText());
						dialog.show();
						dialog.listener = new SettingLogoutRedirectCallback(this, 1);
					} else {
						Intent intent = new Intent(activity10, LoginActivity.class);
						intent.addFlags(
								Intent.FLAG_ACTIVITY_CLEAR_TOP |
										Intent.FLAG_ACTIVITY_SINGLE_TOP);
						activity10.startActivity(intent);
						activity10.finish();
					}
				} else {
					// Any other status, for example 500, only shows the server text, and the
					// dialog has no listener.
					AlertDialogBuilder.create(activity10, record.getText()).show();
				}
			}
			break;
		}
		case 19: {
			// In loadingView, state 3 marks a failure, 0 loaded rows and 2 an empty result; the
			// Tab4 branch below uses the same numbers.
			BeldenixActivityTab3Detail activity3Detail = (BeldenixActivityTab3Detail) this.target;

			// request fail
			if (null == record) {
				// change loading status
				activity3Detail.loadingView.showState(3);

				app.event.ActivityCallback strings = AppConfig.strings;
				AlertDialogBuilder dialog = AlertDialogBuilder.create(activity3Detail, strings.getString("alert_msg_07"));
				dialog.setPositiveButton(strings.getString("text_reconnect"));
				dialog.setNegativeButton(strings.getString("text_cancel"));
				// Kind 18 wraps this callback, so a result of 1 calls requestDetail on the same
				// screen again.
				dialog.listener = new ActivityCallback(this, 18);
				dialog.show();
			} else if (record.order == 999) {
				AlertDialogBuilder dialog = AlertDialogBuilder.create(activity3Detail, record.getText());
				dialog.show();
				// MultiActionCallback kind 10 handles the answer to the 999 message.
				dialog.listener = new MultiActionCallback(this, 10);
			} else if ((activity3Detail.helper = (CourseGroup) record).getCount() > 0) {
				for (int i = 0; i < activity3Detail.helper.getCount(); i++) {
					// Items are appended and the adapter is not cleared here, so a repeated
					// response adds to the existing rows.
					activity3Detail.adapter.add(activity3Detail.helper.getItem(i));
				}

				// One notify after the loop refreshes the list once for all the added rows.
				activity3Detail.adapter.notifyDataSetChanged();

				// change loading status
				activity3Detail.loadingView.showState(0);
			} else {
				// change loading status
				activity3Detail.loadingView.showState(2);
			}
			break;
		}
		// Any kind other than 10 and 19 treats target as BeldenixActivityTab4.
		default: {
			// Follows the same flow as kind 19, except that a retry uses kind 24, a 999 answer
			// goes to MultiActionCallback kind 14, and credits are recalculated after any data
			// response.
			BeldenixActivityTab4 activity = (BeldenixActivityTab4) this.target;

			// check request fail
			if (null == record) {
				// change loading status
				activity.loadingView.showState(3);

				app.event.ActivityCallback strings = AppConfig.strings;
				AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, strings.getString("alert_msg_07"));

				dialog.setPositiveButton(strings.getString("text_reconnect"));
				dialog.setNegativeButton(strings.getString("text_cancel"));
				// Kind 24 calls BeldenixActivityTab4.loadList on this screen when the answer is 1.
				dialog.listener = new ActivityCallback(this, 24);
				dialog.show();
			} else if (record.order == 999) {
				String msg = record.getText();

				AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, msg);
				dialog.show();
				dialog.listener = new MultiActionCallback(this, 14);
			} else {
				// A non-null response that is not a CourseGroup throws ClassCastException here.
				activity.helper = (CourseGroup) record;

				if (activity.helper.getCount() > 0) {
					for (int i = 0; i < activity.helper.getCount(); i++) {
						activity.adapter.add(activity.helper.getItem(i));
					}

					activity.adapter.notifyDataSetChanged();

					// change loading status
					activity.loadingView.showState(0);
				} else {
					// change loading status
					activity.loadingView.showState(2);
				}

				// update course credits
				activity.updateCreditTitle();
			}
			break;
		}
		}
	}

	/**
	 * Kind 22 scrolls the BeldenixActivityTab3Hakgwa list; every other kind scrolls the
	 * BeldenixActivityTab3Prof list.
	 */
	@Override
	public void scrollToSection(int position) {
		// getPositionForSection maps the tapped index section to a row, and a negative row is
		// skipped so the list stays where it is. The default branch does the same for the
		// professor list.
		switch (this.kind) {
		case 22: {
			BeldenixActivityTab3Hakgwa tab3Hakgwa = (BeldenixActivityTab3Hakgwa) this.target;

			// positioning hakgwa list
			// get clicked position
			int hakgwaPosition = tab3Hakgwa.adapter.getPositionForSection(position);
			// check dump position
			if (hakgwaPosition >= 0) {
				// set scroll
				tab3Hakgwa.list.setSelection(hakgwaPosition);
			}
			break;
		}
		default: {
			BeldenixActivityTab3Prof tab3Prof = (BeldenixActivityTab3Prof) this.target;

			// positioning professor list
			// get clicked position
			int profPosition = tab3Prof.adapter.getPositionForSection(position);
			// check dump position
			if (profPosition >= 0) {
				// set professor list scroll
				tab3Prof.list.setSelection(profPosition);
			}
			break;
		}
		}
	}

	/**
	 * Stores the chosen type on the screen, then either loads a web page for RETAKE or runs a
	 * background search. value is used only by the background search.
	 */
	@Override
	public void onSelected(SearchType type, String value) {
		BeldenixActivityTab3 activity3 = (BeldenixActivityTab3) target;
		activity3.searchType = type;

		// For RETAKE, the native list and index view are hidden and the web view is shown in their
		// place.
		if (SearchType.RETAKE == type) {
			activity3.searchList.setVisibility(View.GONE);
			activity3.indexView.setVisibility(View.GONE);

			activity3.searchWebView.setVisibility(View.VISIBLE);

			try {
				// The URL comes from the server that matches the session's univCode, plus a fixed
				// path, with page=2 appended. Any exception is printed, and no URL is loaded.
				String searchUrl = UrlBuilder.buildUrl(AppState.getInstance().getServerList()
						.findServer(AppState.getInstance().getSessionStore().univCode), "/core?attribute=retake");
				searchUrl += "&page=2";
				activity3.searchWebView.loadUrl(searchUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// BackgroundTask kind 3 runs the search for type and value, and it is started with an
			// empty argument array.
			BackgroundTask searchTask = new BackgroundTask(
					activity3, type, value, 3);
			searchTask.execute(new String[0]);
		}
	}

	/**
	 * Kind 0 shows the alert on CoreActivityTab4's self; any other kind uses BeldenixActivityTab1's
	 * activity.
	 */
	@Override
	public void showNetfunnelBlock() {
		// Both branches use the same title and message keys; only the Context that hosts the
		// dialog differs.
		if (this.kind == 0){
			CoreActivityTab4 self = ((CoreActivityTab4) target).self;

			app.event.ActivityCallback strings = AppConfig.strings;
			String title   = strings.getString("alert_title_netfunnel_block");
			String message = strings.getString("alert_msg_netfunnel_block");

			(new AlertDialogBuilder(self, title, message)).show();
		} else {
			BeldenixActivityTab1 activity = ((BeldenixActivityTab1)target).activity;
			app.event.ActivityCallback strings = AppConfig.strings;
			String title = strings.getString("alert_title_netfunnel_block");
			String msg = strings.getString("alert_msg_netfunnel_block");
			AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity, title, msg);
			dialogBuilder.show();
		}
	}

	@Override
	public void retry() {
		// Repeats the same loader as proceed for the same kind.
		if (this.kind == 0){
			CoreActivityTab4.loadTempList((CoreActivityTab4)target);
		} else {
			BeldenixActivityTab1.loadBasket((BeldenixActivityTab1)target);
		}
	}
}
