/*
 * Backs a list view with the saved accounts, showing each login name with a delete icon. Every
 * bound row gets a new AccountDeleteListener holding this adapter, the account and the row index.
 * That listener works directly on the package-visible accounts and handler fields, so those two
 * fields are state shared between the classes.
 */
package com.fentenix.openid.channel.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentenix.openid.channel.proxy.AccountBean;
import com.fentenix.openid.channel.util.ResourceUtil;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {

	/**
	 * Package-visible so AccountDeleteListener can post its removal message on it.
	 */
	Handler handler;

	/**
	 * Package-visible so AccountDeleteListener can remove entries and save the list; getCount
	 * reads it live, so changes show on the next notifyDataSetChanged.
	 */
	List<AccountBean> accounts;

	private Context context;

	public AccountListAdapter(Context context, List<AccountBean> accounts,
			Handler handler) {
		this.context = context;
		this.accounts = accounts;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the item id, so ids shift down by one for every row after a
		// deleted account.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// Rows are recycled: a view is inflated, and its child views cached in a ViewHolder tag,
		// only when convertView is null; otherwise the cached holder is reused.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(ResourceUtil.getLayoutId(context,
					"ipay_openid_account_listitem_layout"), null);
			mViewHolder.nameTextView = (TextView) convertView
					.findViewById(ResourceUtil.getId(context,
							"username_textview"));
			mViewHolder.deleteImageView = (ImageView) convertView
					.findViewById(ResourceUtil.getId(context,"delete_account_imageview"));

			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		final AccountBean account = accounts.get(position);
		mViewHolder.nameTextView.setText(account.getloginName());
		// The listener is replaced on every bind, because a recycled view would otherwise keep the
		// account and position of the row it showed before.
		mViewHolder.deleteImageView.setOnClickListener(new AccountDeleteListener(this,account,position));
		return convertView;
	}

	class ViewHolder {
		private TextView nameTextView;
		private ImageView deleteImageView;
	}

}
