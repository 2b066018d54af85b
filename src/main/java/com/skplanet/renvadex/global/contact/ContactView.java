/*
 * A full-screen contact picker that lets the user choose between min and max phone contacts and
 * returns them through OnContactViewCallback. construct must run first: it normalizes the
 * preselected contacts, inflates the layout, and wires cancel, complete, search and list taps. It
 * then loads device contacts on a background thread and posts the sorted result back to the UI
 * thread. Two adapters share selectedList: ContactListAdapter shows a filtered, sectioned copy of
 * contactList with a checkmark or photo per row, and GridAdapter shows the current picks, where
 * tapping one removes it. showMinMax refreshes the count label and the grid after each change to
 * the picks.
 */
package com.skplanet.renvadex.global.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import skt.tmall.mobile.util.Trace;
import com.skplanet.renvadex.global.R;

public class ContactView extends FrameLayout {
	/**
	 * Receives the outcome; onComplete is handed the live selectedList itself, not a copy.
	 */
	public static interface OnContactViewCallback {
		public void onComplete(ContactView contactView, List<Contact> selectedContacts);
		public void onCancel(ContactView contactView);
	}
	
	/**
	 * Optional; both buttons check it for null before calling it.
	 */
	OnContactViewCallback contactViewCallback;
	public void setOnContactViewCallback(OnContactViewCallback contactViewCallback) {
		this.contactViewCallback = contactViewCallback;
	}

	public ContactView(Context context) {
		super(context);
	}
	public ContactView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ContactView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Device contacts plus any preselected ones missing from the device; the loading thread in
	 * construct replaces it wholesale.
	 */
	List<Contact> contactList = new ArrayList<Contact>();
	/**
	 * Current picks, shared by both adapters, the list tap handler and the complete button;
	 * toggling compares entries by phone string.
	 */
	List<Contact> selectedList = new ArrayList<Contact>();
	
	/**
	 * Kept as a field so grid taps can refresh the list's checkmarks.
	 */
	ContactListAdapter contactListAdapter;
	
	View contactSearchX;
	EditText contactSearchText;
	
	View close;
	View complete;
	/**
	 * Bounds set by construct: complete is refused below min, and adding is refused once the size
	 * reaches max.
	 */
	int min;
	int max;
	
    /**
     * Removes only the first entry whose phone equals the given contact's, so a different Contact
     * object with the same number still counts as the same pick.
     */
    public void removeFromSelectedList(Contact contact) {
    	for(int i=0; i<selectedList.size(); i++) {
    		Contact c = selectedList.get(i);
    		if ( c.getPhone().equals(contact.getPhone()) ) {
    			selectedList.remove(i);
    			break;
    		}
    	}
    }
    
    Activity activity;
    
    /**
     * Created on the first showMinMax call.
     */
    GridAdapter contactSelectAdapter = null;
    

	@Override
	protected void onConfigurationChanged(Configuration newConfig) { 
		// Looks up the grid of picks inside the inflated layout, so this only works after
		// construct has run.
		GridView contactSelect = (GridView) findViewById(R.id.contactSelect);
        // 4 columns in portrait, 7 otherwise.
        if ( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ) {
            contactSelect.setNumColumns(4);
        }
        else {
        	contactSelect.setNumColumns(7);
        }
	}
    
    /**
     * Updates the label to the form "(selected/max)", e.g. "(2/5)", then creates the grid adapter
     * on first use and refreshes it; called after every change to selectedList.
     */
    protected void showMinMax() {
    	TextView tv = (TextView) findViewById(R.id.contractMinMax);
    	if ( tv != null ) {
    		tv.setText("(" + selectedList.size() + "/" + max + ")");
    	}
        
        GridView contactSelect = (GridView) findViewById(R.id.contactSelect);
        if ( contactSelectAdapter == null ) {
        	contactSelectAdapter = new GridAdapter();
        	contactSelect.setAdapter(contactSelectAdapter);
        }
        contactSelectAdapter.notifyDataSetChanged();
    }
    
    /**
     * Returns true and shows a dialog when selectedList already holds max entries; with max 5 and
     * 5 picked, a sixth tap is refused. Callers add only when this returns false.
     */
    public boolean showAlertIfCantAddMore(Activity activity) {
    	boolean r = false;
    	
    	if (selectedList.size() >= max) {
    		AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
        	mBuilder.setMessage("연락처는 최대 " + max + "개 까지 선택할 수 있습니다.");
        	mBuilder.setPositiveButton("확인", null);
        	mBuilder.show();
        	r = true;
    	}
    	
    	return r;
    }
    
	// --------------------------------------------------------------------------------
	// 검색
	// --------------------------------------------------------------------------------

	public boolean isMatch(String searchWord, Contact contact) {
		// Matches when the query appears in the name, in the non-null string ChosungUtil.direct
		// builds from the name, or in the stored phone, which has had its hyphens removed.
		String chosung = ChosungUtil.direct(contact.getName());
		return contact.getName().contains(searchWord) || (chosung != null && chosung.contains(searchWord)) || contact.getPhone().contains(searchWord);
	}
	
	// --------------------------------------------------------------------------------
	// 기타 유틸
	// --------------------------------------------------------------------------------
	
	public void closeKeyboard(View view) {
		// Hides the soft keyboard using the view's window token; a null view or context does
		// nothing.
		if ( view != null ) {
			Context context = view.getContext();
			if ( context != null ) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	// --------------------------------------------------------------------------------
	// construct
	// --------------------------------------------------------------------------------
	
	public void construct(final Activity activity, final int min, final int max, List<Contact> selectedContactList) {
		
		// 붙어 있는 화면에 대한 실수 클릭 방어
		setOnClickListener(new OnClickListener() { public void onClick(View v) { GAOnClickListener.onClick(v); } });
		
		// Clears earlier content so construct can be called again on the same view.
		removeAllViews();

		// ------------------------------------------------------------
		// 선택된 리스트
		// ------------------------------------------------------------

		selectedList.clear();
		// Normalizes the caller's Contact objects in place: hyphens are stripped from the phone,
		// and a blank name becomes the formatted number, e.g. "01012345678" becomes
		// "010-1234-5678".
		for(Contact c : selectedContactList) {
			c.setPhone(onlyNumber(c.getPhone()));
			if ( c.getName() == null || "".equals(c.getName().trim()) ) {
				c.setName(presentPhone(c.getPhone()));
			}
		}
		
		// selectedList holds the same Contact objects the caller passed in.
		selectedList.addAll(selectedContactList);
		
		View v = LayoutInflater.from(getContext()).inflate(R.layout.view_contact_with_multi_select, null);
		addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		this.min = min;
		this.max = max;
		this.activity = activity;

		close = v.findViewById(R.id.contractCancel);
		close.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try {
					if ( contactViewCallback != null ) {
						contactViewCallback.onCancel(ContactView.this);
					}
					// Detaching both listeners after a result means a later tap on either button
					// sends no further callback.
					close.setOnClickListener(null);
					complete.setOnClickListener(null);
					closeKeyboard(contactSearchText);
				}
				catch (Exception e) {
					Trace.e(e);
				}
			}
		});

		complete = v.findViewById(R.id.contractComplete);
		complete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				GAOnClickListener.onClick(v);
				try {
					// With min 1 and nothing picked, an alert asks for at least min contacts, and
					// the view stays open with its listeners intact.
					if ( min > selectedList.size() ) {
						AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
			        	mBuilder.setMessage("최소 " + min + "개 이상의 연락처를 선택해주세요.");
			        	mBuilder.setPositiveButton("확인", null);
			        	mBuilder.show();
					}
					else {
						if ( contactViewCallback != null ) {
							contactViewCallback.onComplete(ContactView.this, selectedList);
						}
						close.setOnClickListener(null);
						complete.setOnClickListener(null);
						closeKeyboard(contactSearchText);
					}
				}
				catch (Exception e) {
					Trace.e(e);
				}
			}
		});
		
		
		// The loading indicator stays visible and the body hidden until the background load posts
		// its result.
		final View contactLoading = v.findViewById(R.id.contactLoading);
		contactLoading.setVisibility(View.VISIBLE);

		final View contactBody = v.findViewById(R.id.contactBody);
		contactBody.setVisibility(View.GONE);
		
		final ListView list = (ListView) v.findViewById(R.id.contactList);
		contactListAdapter = new ContactListAdapter();
		list.setAdapter(contactListAdapter);
		
		list.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the adapter's current filtered list, not contactList, so the
				// contact is fetched through getThisContactList.
				ContactListAdapter adapter = (ContactListAdapter) parent.getAdapter();
				// selectedList의 내용을 바꾼다.
				List<Contact> thisContactList = adapter.getThisContactList();
				final boolean isSelected = isInList(selectedList, thisContactList.get(position));
				if ( isSelected ) {
					removeFromSelectedList(thisContactList.get(position));
					
					// Only the tapped row's icon is redrawn; the full list is not refreshed.
					adapter.updateProfile(position, view, !isSelected);
				}
				else {
					if ( showAlertIfCantAddMore(activity) == false ){
						selectedList.add(thisContactList.get(position));
						adapter.updateProfile(position, view, !isSelected);
					}
				}
				
				// 갱신 할 사항
				showMinMax();
				
			}
		});
		
		// 초성 검색에 대해서
		contactSearchText = (EditText) v.findViewById(R.id.contactSearchText);

		// Both this key listener and the text watcher rerun the filter with the whole current
		// text, so the list follows each keystroke.
		contactSearchText.setOnKeyListener(new EditText.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				ContactListAdapter adapter = (ContactListAdapter) list.getAdapter();
				adapter.searchText(contactSearchText.getText().toString());
				return false;
			}
		});
		
		contactSearchText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void afterTextChanged(Editable s) {
				ContactListAdapter adapter = (ContactListAdapter) list.getAdapter();
				adapter.searchText(contactSearchText.getText().toString());
				// The clear button is shown only while there is text; the watcher fires only on
				// later edits, by which time contactSearchX has been assigned below.
				if ( contactSearchText.getText().toString().length() > 0 ) {
					contactSearchX.setVisibility(View.VISIBLE);
				}
				else {
					contactSearchX.setVisibility(View.GONE);
				}
			}
		});

		contactSearchX = v.findViewById(R.id.contactSearchX);
		// Clearing the text triggers the watcher, which restores the full list and hides this
		// button.
		contactSearchX.setOnClickListener(new OnClickListener() { public void onClick(View v) { GAOnClickListener.onClick(v); contactSearchText.setText(""); }});
		
		// Contacts are read off the UI thread; every view update goes through post at the end.
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					contactList = getContactListFromPhone();
					// Preselected contacts absent from the device list are put at the front so
					// they can still be seen and deselected.
					for(Contact sc : selectedList) {
						if ( isInList(contactList, sc) == false ) {
							// 보여 지지 않을수 있으므로, 추가하고 보여준다.
							contactList.add(0, sc);
						}
					}
					// Names whose first char gets a non-null ChosungUtil.direct value sort first,
					// then names starting with a Latin letter, then all others; within a group,
					// names compare by upper case in the Korean locale. calcurateSectionPosition
					// walks sectionList in this same group order.
					Collections.sort(contactList, new Comparator<Contact>() {
						public int compare(Contact lhs, Contact rhs) {
							int c = 0;
							try {
								// A null or empty left name sorts before anything.
								if ( lhs.getName() == null || "".equals(lhs.getName()) ) {
									c = -1;
								}
								else {
									boolean leftHangul = ChosungUtil.direct(lhs.getName().charAt(0)) == null ? false : true;
									boolean leftEnglish = ChosungUtil.direct(lhs.getName().charAt(0)) == null && "".equals(lhs.getName().substring(0,1).replaceAll("[a-zA-Z]", "")) ? true : false;
									boolean leftSpecial = leftHangul == true || leftEnglish == true ? false : true;
									
									boolean rightHangul = ChosungUtil.direct(rhs.getName().charAt(0)) == null ? false : true;
									boolean rightEnglish = ChosungUtil.direct(rhs.getName().charAt(0)) == null && "".equals(rhs.getName().substring(0,1).replaceAll("[a-zA-Z]", "")) ? true : false;
									boolean rightSpecial = rightHangul == true || rightEnglish == true ? false : true;
									
									if ( leftHangul && rightEnglish ) {
										c = -1;
									}
									else if ( leftHangul && rightSpecial ) {
										c = -1;
									}
									else if ( leftEnglish && rightHangul) {
										c = 1;
									}
									else if ( leftEnglish && rightSpecial ) {
										c = -1;
									}
									else if ( leftSpecial && rightHangul) {
										c = 1;
									}
									else if ( leftSpecial && rightEnglish) {
										c = 1;
									}
									else {
										c = lhs.getName().toUpperCase(Locale.KOREAN).compareTo(rhs.getName().toUpperCase(Locale.KOREAN));
									}
								}
							}
							catch (Exception e) {
								// An exception while comparing leaves c at 0, so the two contacts
								// count as equal.
								Trace.e(e);
							}
			 				return c;
			 			}
					});
					
					// post runs on the UI thread, where the adapter copies the finished
					// contactList and the picker becomes visible.
					post(new Runnable() {
						public void run() {
							contactLoading.setVisibility(View.GONE);
							contactBody.setVisibility(View.VISIBLE);
							ContactListAdapter adapter = (ContactListAdapter) list.getAdapter();
							adapter.restore();
							adapter.notifyDataSetChanged();
							list.startAnimation(AnimationUtils.loadAnimation(ContactView.this.getContext(), android.R.anim.fade_in));
							// Fast scroll takes its labels and jump targets from the adapter's
							// SectionIndexer methods.
							list.setFastScrollEnabled(true);
							
							showMinMax();
						}
					});
				}
				catch (Exception e) {
					Trace.e(e);
				}
			}
		});
		t.setName("contractThread");
		t.start();
		
		GATracker.sendScreenView("선물하기>연락처찾기");
	}
	
	/**
	 * Linear scan comparing phone strings; an entry that throws is logged and skipped.
	 */
	protected boolean isInList(List<Contact> list, Contact contact) {
		boolean r = false;
		
		for(Contact sc : list) {
			try {
				if ( sc.getPhone().equals(contact.getPhone()) ) {
					r = true;
					break;
				}
			}
			catch (Exception e) {
				Trace.e(e);
			}
		}
		
		return r;
	}

	/**
	 * While loading, only numbers starting with "01" are kept.
	 */
	public boolean isCellPhoneNumber(String phone) {
		return phone != null && phone.startsWith("01");
	}
	
	/**
	 * Removes hyphens only; spaces or other characters remain.
	 */
	public String onlyNumber(String phone) {
		if(phone != null)
			phone = phone.replaceAll("-", ""); // "-" 제거
		return phone;
	}
	
	/**
	 * Inserts hyphens into 10- or 11-character strings, e.g. "0311234567" becomes "031-123-4567";
	 * any other length comes back unchanged.
	 */
	public String presentPhone(String phone) {
		if(phone != null) {
			if (phone.length() == 10) {
			    phone = phone.substring(0, 3) + "-" + phone.substring(3, 6) + "-" + phone.substring(6, 10);
			}
			else if (phone.length()== 11) {
				phone = phone.substring(0, 3) + "-" + phone.substring(3, 7) + "-" + phone.substring(7, 11);
			}
		}
		return phone;
	}
	
	/**
	 * Decodes the full image at the content URI, returns null when the resolver gives no stream,
	 * and always closes the stream.
	 */
	public Bitmap getContactBitmapFromURI(Uri uri) throws FileNotFoundException {
		InputStream input = getContext().getContentResolver().openInputStream(uri);
	    if ( input == null ) {
	        return null;
	    }
	    try {
	        return BitmapFactory.decodeStream(input);
	    }
	    finally {
	        try { input.close(); } catch (IOException e) { Trace.e(e); }
	    }
	}
	
	public List<Contact> getContactListFromPhone() {
		List<Contact> r = new ArrayList<Contact>();
		try {
			ContentResolver cr = getContext().getContentResolver();
			
			// Queries data rows that have a phone number and are phone or email items, ordered by
			// contact id.
			final Cursor phones = cr.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.HAS_PHONE_NUMBER + "!=0 AND (" + ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?)", new String[] { ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE }, ContactsContract.Data.CONTACT_ID);
			try {
			int end = phones.getCount();
			int count = 0;
			
			if ( phones.moveToFirst() ) {
				do {
					Contact c = new Contact();
			    	try {
				    	int phoneIndex = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
				    	String phone = phones.getString(phoneIndex); //전화번호
				    	String name = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				    	// A row whose number does not start with "01" leaves the Contact without a
				    	// phone, and the check below drops it.
				    	if ( isCellPhoneNumber(phone.trim()) ) {
				    		
				    		// 전화번호
				    		c.setPhone(onlyNumber(phone.trim()));
				    		
				    		// 이름
				    		if ( name != null && !"".equals(name) ) {
				    			c.setName(name);
				    		}
				    		else {
					    		c.setName(presentPhone(c.getPhone()));
				    		}
				    		
				    		++count;
				    	}
			    	}
			    	catch (Exception e) {
			    		Trace.e(e);
			    	}
			    	
			    	// The thumbnail column is read only from API 11 up.
			    	if (Build.VERSION.SDK_INT >= 11) {
			    		try {
				    		int photoIndex = phones.getColumnIndex("photo_thumb_uri");
				    		if ( phones.getString(photoIndex) != null ) {
		    				    Uri photoUri = Uri.parse(phones.getString(photoIndex));
				    			c.setPhoto(photoUri);
				    		}
			    		}
			    		catch (Exception e) {
			    			Trace.e(e);
			    		}
			    	}
			    	
			    	// Skips duplicates by phone, so a number stored under two contacts appears
			    	// once, with the first row's name.
			    	if ( isInList(r, c) == false && c.getPhone() != null && !"".equals(c.getPhone()) ) {
			    		r.add(c);
			    	}
				} while ( phones.moveToNext() || count > end );
			}
			}
			finally {
				phones.close();
			}
		}
		catch (Exception e) {
			Trace.e(e);
		}
		return r;
	}

	/**
	 * Backs the grid of picks; every cell reads directly from selectedList.
	 */
	public class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return selectedList.size();
		}

		@Override
		public Object getItem(int position) {
			selectedList.get(position);
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if ( convertView == null ) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_selected_contact_list, parent, false);
				
				// The listener is attached once, when a cell is inflated, and reads the contact
				// from the tag, so it stays correct when the cell is reused for another position.
				convertView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						GAOnClickListener.onClick(v);
						try {
							Contact c = (Contact) v.getTag();
							// Removes by object, then refreshes the list's checkmarks and the
							// grid.
							selectedList.remove(c);
							contactListAdapter.notifyDataSetChanged();
							showMinMax();
						}
						catch (Exception e) {
							Trace.e(e);
						}
					}
				});
			}
			
			Contact c = selectedList.get(position);
			// 이름
			TextView tv = (TextView) convertView.findViewById(R.id.contactRowName);
			tv.setText(c.getName());
			
			convertView.setTag(c);
			
			return convertView;
		}
		
	}
	
	public class ContactListAdapter extends BaseAdapter implements SectionIndexer {
		/**
		 * Fast-scroll labels, in the same group order as the sort in construct.
		 */
		String[] sectionList = { "가", "나", "다", "라", "마", "바", "사", "아", "자", "차", "카", "타", "파", "하", "A", "E", "J", "O", "T", "Z", "#" };
		/**
		 * The rows currently shown: either all of contactList or the search matches.
		 */
		List<Contact> thisContactList = new ArrayList<Contact>();
		/**
		 * Start row for each label in sectionList, rebuilt whenever thisContactList changes.
		 */
		List<Integer> positionForSection = new ArrayList<Integer>();
		
		/**
		 * Copies contactList and rebuilds section starts; calling notifyDataSetChanged is left to
		 * the caller.
		 */
		public void restore() {
			thisContactList.clear();
			thisContactList.addAll(contactList);
			calcurateSectionPosition();
		}
		
		/**
		 * Filters contactList in its sorted order, so the matches stay sorted and section starts
		 * can be recomputed.
		 */
		public void searchText(String searchWord) {
			if ( searchWord == null || "".equals(searchWord) ) {
				restore();
			}
			else {
				thisContactList.clear();
				for(int i=0; i<contactList.size(); i++) {
					if ( isMatch(searchWord, contactList.get(i)) ) {
						thisContactList.add(contactList.get(i));
					}
				}
				calcurateSectionPosition();
				notifyDataSetChanged();
			}
		}
		
		public List<Contact> getThisContactList() {
			return thisContactList;
		}
		
		/**
		 * Walks sections and rows together; each section records the current row index, then
		 * consumes its rows. For rows "Alice", "Bob", "Eve", "#1": every Hangul section records 0,
		 * "A" records 0 and consumes Alice and Bob, "E" records 2 and consumes Eve, "J" to "Z"
		 * record 3, and "#" records 3 and takes the rest.
		 */
		public void calcurateSectionPosition() {
			positionForSection.clear();
			int thisContactListIndex = 0;
			
			for(int i=0; i<sectionList.length; i++) {
				positionForSection.add(thisContactListIndex);
				
				if ( thisContactListIndex < thisContactList.size() ) {
					boolean isSestionHangul = ChosungUtil.direct(sectionList[i].charAt(0)) == null ? false : true;
					String sestionEnglish = new String(sectionList[i]).replaceAll("[a-zA-Z]", "");
					boolean isSestionEnglish = ChosungUtil.direct(sectionList[i].charAt(0)) == null && "".equals(sestionEnglish) ? true : false;
					boolean isSestionSpecial = isSestionHangul == true || isSestionEnglish == true ? false : true;

					// 한글
					if ( isSestionHangul ) {
						String sectionChosung = ChosungUtil.direct(sectionList[i].charAt(0));
						String thisContactFirstLetterChosung;
						
						// Consumes rows whose first char gets the same ChosungUtil.direct value as
						// the section label.
						while ( thisContactListIndex < thisContactList.size() ) {
							thisContactFirstLetterChosung = ChosungUtil.direct(thisContactList.get(thisContactListIndex).getName().charAt(0));
							if ( sectionChosung.equals(thisContactFirstLetterChosung) == false ) { break; }
							++thisContactListIndex;
						}
					}
					
					// 영어 알파벳
					if ( isSestionEnglish ) {
						char sectionFrom = sectionList[i].charAt(0);
						// A letter section spans up to the next label, e.g. "E" covers E through
						// I; for "Z", the next label "#" is not a letter, so the bound becomes
						// 'Z'.
						char sectionTo = i + 1 < sectionList.length ? sectionList[i+1].charAt(0) : 'Z';
						
						if ( "".equals(String.valueOf(sectionTo).replaceAll("[a-zA-Z]", "")) == false ) {
							sectionTo = 'Z';
						}
						
						
						while ( thisContactListIndex < thisContactList.size() ) {
							char firstC = thisContactList.get(thisContactListIndex).getName().toUpperCase(Locale.KOREAN).charAt(0);
							boolean isMatch = sectionFrom <= firstC && firstC < sectionTo;
							
							if ( isMatch == false ) { break; }
							
							++thisContactListIndex;
						}
					}
					
					// 기타
					if ( isSestionSpecial ) {
						// The catch-all section takes every remaining row.
						while ( thisContactListIndex < thisContactList.size() ) {
							boolean isMatch = true;
							if ( isMatch == false ) { break; }
							++thisContactListIndex;
						}
					}
				}
			}
		}
		
		@Override
		public int getCount() {
			return thisContactList.size();
		}

		@Override
		public Object getItem(int position) {
			return thisContactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Shows the checkmark image when selected; otherwise it shows the default image, which is
		 * replaced by the contact's photo when one decodes.
		 */
		public void updateProfile(int position, View convertView, boolean isSelected) {
			Contact contact = thisContactList.get(position);
			// 사진
			ImageView contactImage = (ImageView) convertView.findViewById(R.id.contractRowImage);
			
			if ( isSelected ) {
				contactImage.setImageResource(R.drawable.contract_ok);
			}
			else {
				contactImage.setImageResource(R.drawable.contract_default);
				try {
					if (contact.getPhoto() != null) {
						Bitmap m = getContactBitmapFromURI(contact.getPhoto());
						if (m != null) {
							contactImage.setImageBitmap(m);
						}
					} else {
						contactImage.setImageResource(R.drawable.contract_default);
					}
				}
				catch (Exception e) {
					Trace.e(e);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if ( convertView == null ) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_contact_list, null);
			}
			
			TextView contactName = (TextView) convertView.findViewById(R.id.contactRowName);
			TextView contactPhone = (TextView) convertView.findViewById(R.id.contactRowPhone);
			
			Contact contact = thisContactList.get(position);
			
			// Selection is recomputed on every bind, so recycled rows show the right icon.
			final boolean isSelected = isInList(selectedList, contact);
			
			// 이름
			contactName.setText(contact.getName());

			// 번호
			contactPhone.setText(presentPhone(contact.getPhone()));
			
			convertView.setTag(Integer.valueOf(position));
			
			updateProfile(position, convertView, isSelected);
			
			return convertView;
		}

		@Override
		public Object[] getSections() {
			return sectionList;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			// Valid only for indexes below sectionList.length, since calcurateSectionPosition
			// stores one start per label.
			return positionForSection.get(sectionIndex);
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the section before the first one that starts after position. With starts
			// 0,0,2,3, position 2 stops at index 3 and returns 2; a position past every start
			// returns the last section.
			int index;
			for(int i=0; i<positionForSection.size(); i++) {
				if ( position < positionForSection.get(i) ) {
					index = i == 0 ? 0 : i-1;
					return index;
				}
			}
			index = positionForSection.size()-1;
			return index;
		}
	}
}
