/*
 * Routes DialogInterface clicks by kind, casting owner to the type each kind expects. For the two
 * list kinds, which is an index into the activity's univs list: the chosen ServerConfig becomes
 * selectedUniv, and its label is written to both the search field and the button. For the alert
 * kind, the Android button constant is turned into the listener's own number, and the shared
 * open-dialog counter is lowered.
 */
package app.handlers;

import android.content.DialogInterface;

import app.AppConfig;
import app.dialog.AlertDialogBuilder;
import app.dialog.DialogListener;
import app.model.ServerConfig;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.beldenix.BeldenixMacro;

/**
 * Kinds 0 and 1 handle picks from the LoginViewListener search lists, and kind 2 closes a
 * BeldenixMacro. Any other kind forwards AlertDialogBuilder button clicks.
 */
public final class DialogSelectListener implements DialogInterface.OnClickListener {

	public final int kind;

	public final Object owner;

	public DialogSelectListener(Object owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (kind) {
			case 0:

				LoginViewListener loginListener = (LoginViewListener) owner;
				LoginActivity activity = loginListener.activity;

				// which must be a valid index into univs as it stood when the list was built;
				// LoginViewListener fills univs just before showing the list, so row positions and
				// list positions match.
				activity.selectedUniv = (ServerConfig) activity.univs.get(which);
				// English shows the title field and any other language the name field; for
				// example, language "ko" writes name.
				boolean english = AppConfig.language.equals("en");
				if (english) {
					activity.univSearchInput.setText(((ServerConfig) activity.univs.get(which)).title);
					activity.univButton.setText(((ServerConfig) activity.univs.get(which)).title);
				} else {
					activity.univSearchInput.setText(((ServerConfig) activity.univs.get(which)).name);
					activity.univButton.setText(((ServerConfig) activity.univs.get(which)).name);
				}

				break;

			case 1:

				// Same steps as kind 0; the two kinds differ only in how LoginViewListener styled
				// the rows.
				LoginViewListener loginListener1 = (LoginViewListener) owner;
				LoginActivity activity1 = loginListener1.activity;
				activity1.selectedUniv = (ServerConfig) activity1.univs.get(which);
				boolean english1 = AppConfig.language.equals("en");
				if (english1) {
					activity1.univSearchInput.setText(((ServerConfig) activity1.univs.get(which)).title);
					activity1.univButton.setText(((ServerConfig) activity1.univs.get(which)).title);
				} else {
					activity1.univSearchInput.setText(((ServerConfig) activity1.univs.get(which)).name);
					activity1.univButton.setText(((ServerConfig) activity1.univs.get(which)).name);
				}
				break;

			case 2:
				BeldenixMacro macro = (BeldenixMacro) owner;
				macro.finish();
				break;

			default:
				// 버튼 종류를 1(긍정), 2(중립), 3(부정)으로 전달
				AlertDialogBuilder builder = (AlertDialogBuilder) owner;
				DialogListener listener = null;
				if (DialogInterface.BUTTON_POSITIVE == which) {
					listener = builder.listener;
					if (listener != null) listener.onDialogResult(1);
				} else if (DialogInterface.BUTTON_NEUTRAL == which) {
					listener = builder.listener;
					if (listener != null) listener.onDialogResult(2);
				} else if (DialogInterface.BUTTON_NEGATIVE == which) {
					listener = builder.listener;
					if (listener != null) listener.onDialogResult(3);
				}

				// openCount drops on every click that reaches this branch, including a which value
				// that matches none of the three buttons.
				AlertDialogBuilder.openCount--;
				break;
		}
	}
}
