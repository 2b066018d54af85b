/*
 * Runs the screen where a seller manages saved quick replies and picks one to send. The list comes
 * from SellerAnswerManager and is shown through FavoriteAnswerListAdapter. The input field adds a
 * new reply, and each row's buttons either delete it or save an edit. The Modify button puts the
 * selected row into edit mode, and OK returns the selected reply's content to the caller. Manager
 * callbacks change mFavoriteList and then call notifyDataSetChanged. mSelectPosition is shifted on
 * every insert and removal so it keeps pointing at the same entry.
 */
package com.skplanet.ec2sdk.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.chat.FavoriteAnswerListAdapter;
import com.skplanet.ec2sdk.data.ChatData.FavoriteAnswer;
import com.skplanet.ec2sdk.dialog.DialogWindow;
import com.skplanet.ec2sdk.manager.SellerAnswerManager;

import java.util.ArrayList;

public class RegistFavoriteAnswerActivity extends TalkPlusActivity implements View.OnClickListener {

	ListView mListView;
	FavoriteAnswerListAdapter mAdapter;
	EditText mInputEditText;
	Button mRegistButton;
	ImageButton mCloseButton;
	Button mModifyButton;
	Button mOkButton;
	ArrayList<FavoriteAnswer> mFavoriteList;
	/**
	 * Index into mFavoriteList of the tapped row; -1 means no row is selected, which makes Modify
	 * do nothing and OK finish without a reply.
	 */
	int mSelectPosition = -1;
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_favorite_answer);
		
		// Must run before registButtonClickEvent and setItems, because it creates mAdapter and
		// finds the buttons those calls use.
		initWidgets();
		
		registButtonClickEvent();	
		
		mFavoriteList = SellerAnswerManager.getInstance(getApplicationContext()).getAnswerList();

		mAdapter.setItems(mFavoriteList);
		
	}
	
	private void closeKeyboard(View view) {
		if(view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	private void initWidgets() {

		mListView = (ListView) findViewById(R.id.regist_text_listview);
		mAdapter = new FavoriteAnswerListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Tapping a row first takes the previously selected row out of edit mode and hides
				// the keyboard. For example, if row 2 is being edited and row 5 is tapped, row 2
				// stops editing and the selection becomes 5. Tapping the row being edited also
				// ends its editing.
				if(mSelectPosition >= 0)
				{
					FavoriteAnswer answer = mAdapter.getItem(mSelectPosition);
					if(answer != null) {
						if (answer.isModify) {
							mAdapter.setModifyItem(mSelectPosition, false);
							closeKeyboard(view);
						}
					}
				}

				mSelectPosition = position;
			}
		});
		mListView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				return false;
			}
		});

		mAdapter.setButtonClickListener(new FavoriteAnswerListAdapter.OnButtonClickListener() {
			@Override
			public void onButtonClicked(View v) {
				int itemId = v.getId();
				// Each row button carries its FavoriteAnswer as the view tag; a button without a
				// tag is ignored.
				FavoriteAnswer data = (FavoriteAnswer) v.getTag();
				
				if(data == null)
					return;
				
				if(itemId == R.id.button_delete) {     
					onClickItemDeleteButton(data); 	
				}
				else if(itemId == R.id.button_complete) {
					requestModify(data);
					closeKeyboard(v);
				}
				return;
			}
		});

		mInputEditText = (EditText)findViewById(R.id.input_edit);

		mCloseButton = (ImageButton)findViewById(R.id.btn_close);
		mRegistButton = (Button)findViewById(R.id.regist_button);
		mModifyButton = (Button)findViewById(R.id.btn_modify);
		mOkButton = (Button)findViewById(R.id.btn_ok);

		mRegistButton.setEnabled(false);
		mInputEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				final String editText = s.toString();
				// Replies are capped at 100 characters, but the text is cut only when the alert is
				// dismissed. Pasting 120 characters keeps all 120 until OK is pressed, then keeps
				// the first 100. Setting the trimmed text fires this watcher again, but 100 is not
				// over the limit, so it does not loop.
				if(s.length() > 100 ) {
					showAlertDialog(getString(R.string.tp_register_favorite_answer_max_length_alert), new DialogWindow.OnDialogClickListener() {
						@Override
						public void onClicked(DialogWindow.E_CLICK_EVENT dlg_event, DialogWindow.E_CHECK_STATE check_state) {
							String text = editText.substring(0,100);
							mInputEditText.setText(text);
							//编辑框设置数据时会将光标切换到第一位 故在此处将光标重新设置到最后
							mInputEditText.setSelection(mInputEditText.getText().length());

						}
					});
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Register is enabled only while the field holds at least one character.
				if(s.length() > 0) {
					mRegistButton.setEnabled(true);
				} else {
					mRegistButton.setEnabled(false);
				}
			}
		});

		mAdapter.setMaxInputListener(new FavoriteAnswerListAdapter.OnMaxInputListener() {
			@Override
			public void onItemMaxInput(int maxLen, String text) {
			}
		});
	}

	private void registButtonClickEvent() {
		mCloseButton.setOnClickListener(this);
		mRegistButton.setOnClickListener(this);
		mModifyButton.setOnClickListener(this);
		mOkButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if(viewId == R.id.btn_close) {
			// Result code 400 tells the caller the screen was closed without picking a reply.
			setResult(400);
			finish();	
		}
		else if(viewId == R.id.regist_button) {
			onClickRegisterButton();
		}
		else if(viewId == R.id.btn_modify){
			onClickModifyButton();
		}
		else if(viewId == R.id.btn_ok){
			onClickOKButton();
		}
	}

	private void onClickRegisterButton() {

		String registerText = mInputEditText.getText().toString();
				
		// The keyboard is closed right after the request is made, whatever its outcome.
		SellerAnswerManager.getInstance(getApplicationContext()).answerAdd(registerText, new SellerAnswerManager.SellerAnswerCallback() {
			@Override
			public void onSuccess(Object... params) {
				FavoriteAnswer answer  = (FavoriteAnswer) params[0]; 
				// The new reply goes to the front, so every existing index moves down by one. A
				// selection at 3 becomes 4 and still marks the same entry.
				mFavoriteList.add(0, answer);
				if(mSelectPosition >= 0)
					mSelectPosition++;
				mAdapter.notifyDataSetChanged();
				// Clearing the field also disables Register through onTextChanged.
				mInputEditText.setText("");				
			}

			@Override
			public void onError(Object... params) {

				// On failure the manager passes a message string as the first parameter, and it is
				// shown as is.
				String errorText = (String) params[0];
				showAlertDialog(errorText, null);
				
			}
		});		
		
		closeKeyboard(mInputEditText);
	}

	private void requestModify(final FavoriteAnswer answer) {
		SellerAnswerManager.getInstance(getApplicationContext()).answerModify(answer,new SellerAnswerManager.SellerAnswerCallback() {
			@Override
			public void onSuccess(Object... params) {
				// Editing ends only on success; on failure the row stays editable with the user's
				// text.
				answer.isModify = false;
				mAdapter.notifyDataSetChanged();				
			}

			@Override
			public void onError(Object... params) {
				showAlertDialog(getString(R.string.tp_register_favorite_answer_regist_fail), null);
			}
		});		
	}
	
	private void onClickModifyButton() {

		// Only the selected row can be put into edit mode.
		if(mSelectPosition >= 0) {
			mAdapter.setModifyItem(mSelectPosition, true);
			
		}
	}

	private void showAlertDialog(String text, DialogWindow.OnDialogClickListener callback) {

		final ArrayList<String> list = new ArrayList<String>();

		list.add(text);
		// Shows a single message with one OK button; the optional callback runs before the dialog
		// is dismissed.
		final DialogWindow dialog = DialogWindow.newInstance(0, list,
				DialogWindow.E_DIALOG_CONTENT_TYPE.e_third, DialogWindow.E_DIALOG_BOTTOM_TYPE.e_ok, false);
		dialog.setOnDialogClickListener(new DialogWindow.OnDialogClickListener() {

			@Override
			public void onClicked(DialogWindow.E_CLICK_EVENT dlg_event, DialogWindow.E_CHECK_STATE check_state) {

				if(callback != null)
					callback.onClicked(dlg_event, check_state);

				dialog.dismiss();
			}
		});
		dialog.show(getSupportFragmentManager(), "alert");
	}

	private void onClickItemDeleteButton(final FavoriteAnswer data) {
		if(data == null)
			return;
		SellerAnswerManager.getInstance(getApplicationContext()).answerRemove(data, new SellerAnswerManager.SellerAnswerCallback() {
			@Override
			public void onSuccess(Object... params) {
				// The index is looked up before removal so the selection can be adjusted. Removing
				// the selected entry clears the selection, and removing one above it shifts it up.
				// For example, with selection 4, removing index 1 makes it 3.
				int index = mFavoriteList.indexOf(data);
				mFavoriteList.remove(data);
				if(index >= 0) {
					if(index == mSelectPosition)
						mSelectPosition = -1;
					else if(index < mSelectPosition)
						mSelectPosition--;
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(Object... params) {
				String strDlgText = getResources().getString(R.string.tp_register_favorite_answer_delete_fail);
				showAlertDialog(strDlgText, null);

			}
		});

	}


	private void onClickOKButton() {

		if(mSelectPosition < 0) {
			finish();
		}
		else
		{
			// The selected entry's content is returned as "send_text" with result code 200.
			FavoriteAnswer favoriteAnswer = mFavoriteList.get(mSelectPosition);
			if(favoriteAnswer == null)
			{
				finish();
			}
			else {
				String sendText = favoriteAnswer.content;
				Intent intent = new Intent();
				intent.putExtra("send_text", sendText);
				setResult(200, intent);
				finish();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }
}
