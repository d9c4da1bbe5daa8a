/*
 * Activity shown as a small window that lists the app languages and marks the stored one. When the
 * user picks a language, it saves the choice, resets the Bluetooth connection state and returns
 * RESULT_OK to its caller.
 */
package com.jallalor.mds.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.adapter.LanguageAdapter;
import com.jallalor.mds.base.ActivityBase;
import com.jallalor.mds.hjgc60.R;
import com.jallalor.mds.sdk.ble.BluetoothConnector;
import com.jallalor.mds.sdk.model.AppLanguage;
import com.jallalor.mds.sdk.util3.ClickFilter;
import com.jallalor.mds.util.CommonUtils;

public class SelectLanguageDialog extends ActivityBase implements AdapterView.OnItemClickListener {
	private LanguageAdapter adapter;
	private ListView listView;
	private int languageIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitleBar.setVisibility(View.GONE);
		mLead.setVisibility(View.GONE);
		CommonUtils.setActivityWindowSize(this, this, 0.84, 0.33);
		setFinishOnTouchOutside(true);
		// The stored value is handed to the adapter as the selected id, the same kind of value
		// that onItemClick writes back.
		languageIndex = mSharedFileUtils.getAppLanguage();
		listView = (ListView) findViewById(R.id.language_list);
		adapter = new LanguageAdapter(this);
		adapter.setSelectedLanguage(languageIndex);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.layout_dialog_select_language;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// ignore repeated clicks within one second
		if(ClickFilter.checkClick(view, 1000L) != 1) return;
		// The list position picks an AppLanguage by index, but the adapter and preferences receive
		// its language id, so positions and ids need not match.
		AppLanguage language = AppLanguage.getAppLanguageByIndex(i);
		adapter.setSelectedLanguage(language.getLanguageId());
		adapter.notifyDataSetChanged();
		languageIndex = language.getLanguageId();
		mSharedFileUtils.setAppLanguage(languageIndex);
		// After the new language is saved, the Bluetooth socket is closed and the application's
		// data transfer service is cleared before the result is returned.
		C90Application.getInstance().setFeatureEnabled(true);
		BluetoothConnector.getInstance().closeSocket();
		C90Application.getInstance().setDataTransferService(null);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		hideBluetoothConnectStateView();
	}
}
