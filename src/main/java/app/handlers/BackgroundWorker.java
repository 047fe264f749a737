/*
 * Runs one of two background jobs on its own thread, chosen by kind. Kind 0 checks once per second
 * how long a MainActivity has been logged in, measured from startTime. Once that passes
 * AppConfig.sessionTimeout, it posts the root activity's sessionAlertTask to the handler. Any
 * other kind sends one NetFunnel request and hands the parsed map, or null, to a MessageHandler as
 * a message with what 0.
 */
package app.handlers;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import app.AppConfig;
import app.listener.NetFunnel;
import app.listener.MessageHandler;
import kr.co.rennovel.common.activity.main.LoginActivity;
import kr.co.rennovel.common.activity.main.MainActivity;

public final class BackgroundWorker extends Thread {

	public final int kind;

	public final Object target;

	public final Handler handler;

	public BackgroundWorker(Object target, Handler handler, int kind) {
		this.kind = kind;
		this.target = target;
		this.handler = handler;
	}

	@Override
	public void run() {
		Handler handler = this.handler;
		switch (kind) {
			case 0:
				MainActivity activity = (MainActivity) target;

				// 1초마다 로그인 후 경과 시간을 확인하고, 중단되면 종료
				try {
					// The loop has no normal exit, so kind 0 ends only through the
					// InterruptedException return and never falls through into the default branch.
					while (true) {
						Thread.sleep(1000);

						// Elapsed whole seconds are used; for example, a startTime 90,500 ms in
						// the past gives 90.
						long loginedSec = (System.currentTimeMillis() - activity.startTime) / 1000;
						if (loginedSec >= AppConfig.sessionTimeout) {
							handler.post(MainActivity.rootActivity.sessionAlertTask);
							activity.timerThread.interrupt();
							activity.timerThread = null;
							continue;
						}

						if (MainActivity.rootActivity instanceof LoginActivity) {
							activity.timerThread.interrupt();
							activity.timerThread = null;
						}
					}
				} catch (InterruptedException e) {
					return;
				}

			default:

				NetFunnel netFunnel = (NetFunnel) target;
				// extra is appended only when extraFlag is exactly "Y" and extra is not null;
				// otherwise the query ends at aid.
				String uri = netFunnel.baseUrl + "/ts.wseq?opcode=5101&sid=" + netFunnel.sid + "&aid=" + netFunnel.aid +
						("Y".equals(netFunnel.extraFlag) && netFunnel.extra != null ? netFunnel.extra : "");

				HashMap result = null;

				try {
					result = NetFunnel.parse(netFunnel.toParams(uri));
				} catch (Exception ex) {
					// 실패 시 null 결과를 전달
				}

				// For this kind the handler must be a MessageHandler or the cast throws; a failed
				// request still sends a message, carrying a null result.
				MessageHandler messageHandler = (MessageHandler) handler;
				Message message = messageHandler.obtainMessage(0, result);
				messageHandler.sendMessage(message);
				break;
		}
	}
}
