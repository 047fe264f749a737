/*
 * One click handler for the login screen, with mode choosing the action. The modes open a find
 * page for the selected university, pick a language and log in, hide the keyboard, search
 * universities, or list them with an empty query. Two modes keep the save checkboxes in step, and
 * the default validates input and starts a login. Modes 3 and 4 and the login mode do nothing
 * while the language chooser is visible. The list modes fill activity.univs and show it in a
 * dialog whose DialogSelectListener reads the pick back by index.
 */
package app.handlers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.Toast;

import app.AppConfig;
import app.AppState;
import app.dialog.AlertDialogBuilder;
import app.model.ServerConfig;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.main.BeldenixFindWeb;

public final class LoginViewListener implements View.OnClickListener {

	public final LoginActivity activity;

	public final int mode;

	public LoginViewListener(LoginActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		switch (mode) {

			case 0:

				// Empty strings are sent when no university is chosen, so neither extra is ever
				// null.
				String univ = "";
				String filler = "";
				if (activity.selectedUniv != null) {
					univ = activity.selectedUniv.encryptedHost;
					filler = activity.selectedUniv.campus;
				}

				Intent intent = new Intent(activity, BeldenixFindWeb.class);
				intent.putExtra("univ", univ);
				intent.putExtra("filler", filler);
				activity.startActivity(intent);
				break;

			case 1:

				// Only the view equal to englishFlag selects "en"; any other view in this mode
				// selects "ko".
				if (v == activity.englishFlag) {
					AppConfig.language = "en";
				} else {
					AppConfig.language = "ko";
				}

				activity.login();
				// The chooser is hidden after login() has been called.
				activity.langLayout.setVisibility(View.GONE);
				break;

			case 2:

				InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(activity.passwordInput.getWindowToken(), 0);
				break;

			case 3:

				if (activity.langLayout.getVisibility() == View.VISIBLE) break;
				String srchText = activity.univSearchInput.getText().toString();
				// Fewer than two non-blank characters are refused; for example, " a " trims to
				// "a", length 1, and shows a toast.
				if (srchText.trim().length() < 2) {
					Toast.makeText(activity.activity, AppConfig.strings.getString("alert_msg_28"), Toast.LENGTH_SHORT).show();
					break;
				}

				// The untrimmed text is passed to searchServers; only the length check trims.
				activity.univs = AppState.getInstance().getServerList().searchServers(srchText);
				if (activity.univs.size() > 0) {

					Spanned[] str = new Spanned[activity.univs.size()];

					for (int j = 0; j < activity.univs.size(); j++) {
						// Each row shows the name with the title in smaller type below it; row
						// order follows univs, so the clicked index maps back to the right entry.
						str[j] = Html.fromHtml(((ServerConfig) activity.univs.get(j)).name + "<br/><small><small>" + ((ServerConfig) activity.univs.get(j)).title + "</small></small>");
					}

					DialogInterface.OnClickListener listener = new DialogSelectListener(this, 0);

					AlertDialog dlg = new AlertDialog.Builder(activity).setItems(str, listener).create();
					dlg.show();

				} else {
					Toast.makeText(activity.activity, AppConfig.strings.getString("alert_msg_22"), Toast.LENGTH_SHORT).show();
				}
				break;

			case 4:

				if (activity.langLayout.getVisibility() == View.VISIBLE) break;
				activity.univs = AppState.getInstance().getServerList().searchServers("");

				if (activity.univs.size() > 0) {

					Spanned[] str = new Spanned[activity.univs.size()];

					for (int j = 0; j < activity.univs.size(); j++) {
						str[j] = Html.fromHtml("<small>" + ((ServerConfig) activity.univs.get(j)).name + "</small><br/><small><small>" + ((ServerConfig) activity.univs.get(j)).title + "</small></small>");
					}

					DialogInterface.OnClickListener listener = new DialogSelectListener(this, 1);

					AlertDialog dlg = new AlertDialog.Builder(activity).setItems(str, listener).create();
					dlg.show();

				} else {
					Toast.makeText(activity.activity, AppConfig.strings.getString("alert_msg_22"), Toast.LENGTH_SHORT).show();
				}
				break;

			case 5:

				// In this mode v must be a CheckBox.
				CheckBox savePwdCheckBox = (CheckBox) v;

				// Unchecking this box also unchecks the save-password box; checking it changes
				// nothing else.
				if (savePwdCheckBox.isChecked() == false) {
					activity.savePwdCheckBox.setChecked(false);
				}
				break;

			case 6:

				CheckBox saveIdCheckBox = (CheckBox) v;

				// Checking this box also checks the save-id box; unchecking it changes nothing
				// else.
				if (saveIdCheckBox.isChecked() == true) {
					activity.saveIdCheckBox.setChecked(true);
				}
				break;

			default:

				if (activity.langLayout.getVisibility() == View.VISIBLE) break;

				String userid = activity.idInput.getText().toString();

				if (activity.selectedUniv == null) {
					AlertDialogBuilder.create(activity, AppConfig.strings.getString("alert_msg_23")).show();
				} else if (userid.trim().length() == 0) {
					AlertDialogBuilder.create(activity, AppConfig.strings.getString("alert_msg_24")).show();
				} else {
					SharedPreferences sp = activity.getSharedPreferences("SaveUserInfo", Context.MODE_PRIVATE);
					String language = null;
					// choiceLanguage is written by LoginResponseHandler after a successful login.
					if (sp != null) language = sp.getString("choiceLanguage", null);

					// With a saved language and a typed id equal to decryptedId, the chooser is
					// skipped and the current AppConfig.language is reused.
					if (language != null && activity.decryptedId != null && userid.equals(activity.decryptedId)) {
						activity.login();
						break;
					}

					// teacher is the field saved as engYN; "Y" shows the chooser, whose mode-1
					// buttons then call login(), while any other value forces Korean.
					if (activity.selectedUniv.teacher.equals("Y") == true) {
						activity.langLayout.setVisibility(View.VISIBLE);
					} else {
						AppConfig.language = "ko";
						activity.login();
					}
				}
				break;
		}
	}
}
