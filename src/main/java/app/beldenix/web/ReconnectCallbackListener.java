package app.beldenix.web;

import app.dialog.DialogListener;
import kr.co.rennovel.common.activity.beldenix.BeldenixActivityTab1;

public final class ReconnectCallbackListener implements DialogListener {

	public final int action;
	public final BeldenixResponseHandler handler;

	public ReconnectCallbackListener(BeldenixResponseHandler handler, int action) {
		this.action = action;
		this.handler = handler;
	}
	@Override
	public final void onDialogResult(int which) {
		// Only which == 1 saves. Action 0 resends the original extra. Other actions append the
		// tab's extra, read at click time, and treat a null extra as empty.
		switch(action) {
			case 0: 
				if(1 == which) {
					BeldenixActivityTab1.saveBeldenix(handler.tab, handler.item, handler.bunban, handler.extra);
				}
				break;
			default: 
				if(1 == which) {
					BeldenixResponseHandler handler0 = handler;
					BeldenixActivityTab1 tab = handler0.tab;
					StringBuilder sb = new StringBuilder();
					String extra = handler0.extra;
					BeldenixActivityTab1.saveBeldenix(tab, handler0.item, handler0.bunban, sb.append(extra == null ? "" : extra).append(handler.tab.extra).toString());
				}
				break;
		}
	}
}
