/*
 * Click handler for one row's delete icon in the account list. It removes that row's account from
 * the adapter's list, saves the shortened list through the SDK and refreshes the view. It then
 * posts a message to the adapter's handler with arg1 set to -1 and obj set to the removed login
 * name.
 */
package com.fentenix.openid.channel.ui;

import android.os.Message;
import android.view.View;

import com.fentenix.openid.channel.OpenIdSdk;
import com.fentenix.openid.channel.proxy.AccountBean;

class AccountDeleteListener implements View.OnClickListener {

	final AccountListAdapter adapter;
	
	final AccountBean account;

	/**
	 * Row index captured when the row was last bound; the removal goes by this index, not by a
	 * lookup of account.
	 */
	final int position;

	AccountDeleteListener(AccountListAdapter adapter, AccountBean account,
			int position) {
		this.adapter = adapter;
		this.account = account;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		Message removeMsg = adapter.handler.obtainMessage();
		removeMsg.arg1 = -1;
		removeMsg.obj = account.getloginName();
        adapter.accounts.remove(position);
        OpenIdSdk.getInstance().saveAccountList(adapter.accounts);
        adapter.notifyDataSetChanged();
		adapter.handler.sendMessage(removeMsg);
	}
}
