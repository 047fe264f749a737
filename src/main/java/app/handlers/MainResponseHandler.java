/*
 * Turns the reply to a request made from MainActivity into the next screen. Every kind first
 * dismisses progress. A null record then offers reconnect and cancel, order 999 shows the server
 * text, and 200 opens the screen. 201 shows the server text with an OK button before opening it,
 * and any other order only shows the text. Kinds differ in the target activity, the callback
 * attached to each dialog, and whether the menu list is requested first; the spare kind skips that
 * request.
 */
package app.handlers;

import android.content.Intent;

import app.AppConfig;
import app.dialog.AlertDialogBuilder;
import app.dispatch.ResponseListener;
import app.event.ActivityCallback;
import app.model.TextRecord;
import kr.co.rennovel.common.activity.basket.BasketActivity;
import kr.co.rennovel.common.activity.core.CoreActivity;
import kr.co.rennovel.common.activity.core.SpareActivity;
import kr.co.rennovel.common.activity.main.MainActivity;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivity;

/**
 * One reply handler for four requests, with kind choosing the screen. 0 opens CoreActivity, 1
 * BasketActivity, 2 BeldenixActivity and any other SpareActivity.
 */
public final class MainResponseHandler implements ResponseListener {

	/**
	 * searchId is passed to MainActivity.openMenu when a kind-0 retry is chosen.
	 */
	public MainResponseHandler(MainActivity owner, int searchId, int kind) {
		this.kind = kind;
		this.activity = owner;
		this.searchId = searchId;
	}

	@Override
	public void onResponse(TextRecord textRecord) {
		final MainActivity activity = this.activity;
		switch (kind) {
			case 0:
				activity.dismissProgress();
				// A null record means no reply; MainDialogCallback kind 0 reopens the menu for
				// searchId on the positive button.
				if (textRecord == null) {

					AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, AppConfig.strings.getString("alert_msg_07"));
					dialog.setPositiveButton(AppConfig.strings.getString("text_reconnect"));
					dialog.setNegativeButton(AppConfig.strings.getString("text_cancel"));
					dialog.listener = new MainDialogCallback(this, 0);
					dialog.show();

				} else if (textRecord.order == 999) {

					AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, textRecord.getText());
					dialog.show();
					// The listener is attached after show(); the button result arrives later
					// through it.
					dialog.listener = new app.core.ActivityCallback(this, 5);

				} else if (textRecord.order == 200) {

					// The menu list is requested before the screen starts, both on the calling
					// thread.
					activity.requestMenuList();
					activity.startActivity(new Intent(activity, CoreActivity.class));

				} else if (textRecord.order == 201) {

					AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, textRecord.getText());
					dialog.setPositiveButton(AppConfig.strings.getString("text_ok"));
					// MainDialogCallback kind 1 requests the menu and opens CoreActivity whatever
					// button is pressed.
					dialog.listener = new MainDialogCallback(this, 1);
					dialog.show();

				} else {
					AlertDialogBuilder.create(activity, textRecord.getText()).show();
				}
				break;

			case 1:
				activity.dismissProgress();
				if (textRecord == null) {

					AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, AppConfig.strings.getString("alert_msg_07"));
					dialog.setPositiveButton(AppConfig.strings.getString("text_reconnect"));
					dialog.setNegativeButton(AppConfig.strings.getString("text_cancel"));
					// Same steps as kind 0, with BasketActivity as the target and
					// MainActivityCallback handling both dialogs.
					dialog.listener = new MainActivityCallback(this, 0);
					dialog.show();

				} else if (textRecord.order == 999) {

					AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, textRecord.getText());
					dialog.show();
					dialog.listener = new app.core.ActivityCallback(this, 5);

				} else if (textRecord.order == 200) {

					activity.requestMenuList();
					activity.startActivity(new Intent(activity, BasketActivity.class));

				} else if (textRecord.order == 201) {

					AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, textRecord.getText());
					dialog.setPositiveButton(AppConfig.strings.getString("text_ok"));
					dialog.listener = new MainActivityCallback(this, 1);
					dialog.show();

				} else {
					AlertDialogBuilder.create(activity, textRecord.getText()).show();
				}
				break;

			case 2:
				activity.dismissProgress();
				if (textRecord == null) {

					AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, AppConfig.strings.getString("alert_msg_07"));
					dialog.setPositiveButton(AppConfig.strings.getString("text_reconnect"));
					dialog.setNegativeButton(AppConfig.strings.getString("text_cancel"));
					dialog.listener = new MainBeldenixCallback(this, 0);
					dialog.show();

				} else if (textRecord.order == 999) {

					AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, textRecord.getText());
					dialog.show();
					// For this kind, order 999 uses MultiActionCallback instead of
					// ActivityCallback.
					dialog.listener = new MultiActionCallback(this, 0);

				} else if (textRecord.order == 200) {

					activity.requestMenuList();
					Intent intent = new Intent(activity, BeldenixActivity.class);
					activity.startActivity(intent);

				} else if (textRecord.order == 201) {

					AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, textRecord.getText());
					dialog.setPositiveButton(AppConfig.strings.getString("text_ok"));
					dialog.listener = new MainBeldenixCallback(this, 1);
					dialog.show();

				} else {
					AlertDialogBuilder.create(activity, textRecord.getText()).show();
				}
				break;

			default:
				activity.dismissProgress();
				if (textRecord == null) {

					AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, AppConfig.strings.getString("alert_msg_07"));
					dialog.setPositiveButton(AppConfig.strings.getString("text_reconnect"));
					dialog.setNegativeButton(AppConfig.strings.getString("text_cancel"));
					dialog.listener = new MainSpareCallback(this, 0);
					dialog.show();

				} else if (textRecord.order == 999) {

					AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, textRecord.getText());
					dialog.show();
					// This kind passes 6 to ActivityCallback where kinds 0 and 1 pass 5.
					dialog.listener = new app.core.ActivityCallback(this, 6);

				} else if (textRecord.order == 200) {

					// Unlike the other kinds, the spare screen opens without requestMenuList.
					Intent intent = new Intent(activity, SpareActivity.class);
					activity.startActivity(intent);

				} else if (textRecord.order == 201) {

					AlertDialogBuilder dialog = AlertDialogBuilder.create(activity, textRecord.getText());
					dialog.setPositiveButton(AppConfig.strings.getString("text_ok"));
					dialog.listener = new MainSpareCallback(this, 1);
					dialog.show();

				} else {
					AlertDialogBuilder.create(activity, textRecord.getText()).show();
				}
				break;
		}
	}

	public final int kind;

	public final MainActivity activity;

	public final int searchId;

}
