/*
 * Shows a chat room's side menu: a participant list plus alarm, block, exit and report controls,
 * and passes every tap to one ChatParticipantViewClickListener. The constructor inflates the
 * layout and creates the adapter over mParticipantList. setup(part) then configures the adapter
 * and attaches it to the ListView. Each update(...) brings a new member list and a member-state
 * bit mask. The bit mask drives the dim view and the on/off images, and the member list is rebuilt
 * only when a hash of the members' usn values changes, with the current user's own profile
 * appended and the result sorted.
 */
package com.skplanet.ec2sdk.view.chat;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.chat.ChatParticipantAdapter;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.manager.AccountManager;
import com.skplanet.ec2sdk.utils.Ec2Comparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatParticipantView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	/**
	 * Receives both control taps, as the raw clicked View, and participant row taps, as the Member
	 * at that row.
	 */
	public interface ChatParticipantViewClickListener{
		public void onClick(View v);
		public void onItemClick(Member mem);
	}
	
	private ChatParticipantViewClickListener mClickListener;
    private ListView mParticipantListView;
    /**
     * Backing list shared by reference with the adapter; it is cleared and refilled in place, so
     * the adapter sees changes once notifyDataSetChanged is called.
     */
    private List<Member> mParticipantList = new ArrayList<Member>();

    private ChatParticipantAdapter mAdapter;
    /**
     * Hash of the usn values of the last member list applied; starts at 0 and is set back to 0
     * when the own profile is missing, so the next update with the same list is rebuilt again.
     */
    private int hash;

	private ImageView mAlarmImage;
	private ImageView mBlockImage;
	private View mDimView;
	
    /**
     * Member-state bit mask; -1 means nothing has been applied yet, so the first update with any
     * other value refreshes the title controls.
     */
    private int mMemberState = -1;
	
	public void setClickListener(ChatParticipantViewClickListener listener)
	{
		mClickListener = listener;
	}
	
	public ChatParticipantView(Context context) {
		this(context, null);
	}

	public ChatParticipantView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView();
	}

	private void updateTitle()
	{
		updateDimView();
		updateBlockButton();
		updateAlarmButton();
	}
    
    /**
     * Must run after construction before any rows can show, because only here is the adapter
     * attached to the ListView. Seller rooms also show the block control and route its taps to
     * onClick; on API 11 and above, the top menu's middle dividers are hidden when the current
     * user is a seller.
     */
    public void setup(String part)
    {
    	mAdapter.setPart(part);
    	
    	if(Conf.isSellerRoom(part))
    	{
	    	if (Build.VERSION.SDK_INT >= 11){
	    		LinearLayout mTopLayout = (LinearLayout)findViewById(R.id.layout_top_menu);
	    		mTopLayout.setShowDividers(Conf.isSeller() ? LinearLayout.SHOW_DIVIDER_NONE : LinearLayout.SHOW_DIVIDER_MIDDLE);
	    	}    		
    		
    		LinearLayout blockLayout = (LinearLayout) findViewById(R.id.block_layout);
	    	blockLayout.setOnClickListener(this);
	    	blockLayout.setVisibility(View.VISIBLE);
    	}
		
		mParticipantListView.setAdapter(mAdapter);
    }
    
    private void initAdapter()
    {
        mAdapter = new ChatParticipantAdapter(getContext(), mParticipantList);
    }

    /**
     * Returns true only when the stored state actually changes, so update() redraws the title
     * controls just on transitions; for example, states 5 then 5 redraw once.
     */
    private Boolean setMemberState(int state)
    {
    	Boolean ret = false;
    	if(mMemberState != state)
    	{
    		ret = true;
    		mMemberState = state;
    	}
    	
    	return ret;
    }
    
    public void update(ArrayList<Member> members, int memberState)
    {
    	if(setMemberState(memberState))
    		updateTitle();
    	
    	setMember(members);
    }
    
    /**
     * A null list clears the participants. Otherwise the list is rebuilt only when its usn hash
     * differs from the stored one; an empty list hashes to 0, which equals the initial hash, so it
     * is not applied until a non-empty list has been.
     */
    private void setMember(ArrayList<Member> arrMember)
    {
    	if(arrMember == null)
    	{
    		mParticipantList.clear();
    		mAdapter.notifyDataSetChanged();   
    	}
    	else
    	{
    		int hashcode = hashCode(arrMember);
    		if(hashcode != hash)
			{
    			hash = hashcode;
    			mParticipantList.clear();
				for (Member member : arrMember)
				{
				    mParticipantList.add(member);
				}
				
				// The current user's own profile is appended so it is listed among the
				// participants; when it is unavailable, the hash is zeroed so that a later
				// identical list is not skipped.
				Member myInfo = AccountManager.getInstance().getMyProfile();
				if(myInfo != null)
				    mParticipantList.add(myInfo);
				else
				    hash = 0;
				
				// Sorting runs after the own profile is added, so that entry's position depends on
				// Ec2Comparator rather than on insertion order.
				Collections.sort(mParticipantList, new Ec2Comparator());
				
	    		mAdapter.notifyDataSetChanged();
			}    		
    	}
    }
    
    private void updateDimView()
    {
		// Bit 4 of the member state shows the dim view; for example, state 5 (4 plus 1) shows it
		// and also turns the block image on.
		if( (mMemberState & 4) == 4 )
			mDimView.setVisibility(View.VISIBLE);
		else
			mDimView.setVisibility(View.GONE);    	
    }
    
    private void updateBlockButton()
    {
    	// Bit 1 selects the on image for the block control.
    	if( (mMemberState & 1) == 1 )
    		mBlockImage.setImageResource(R.drawable.tp_bt_side_on);
		else
			mBlockImage.setImageResource(R.drawable.tp_bt_side_off);
    }

    private void updateAlarmButton()
    {
		// Bit 0x20 (32) selects the on image for the alarm control; other bits are ignored here.
		if( (mMemberState & 0x20) == 0x20 )
		{
			mAlarmImage.setImageResource(R.drawable.tp_bt_side_on);
		}
		else
		{
			mAlarmImage.setImageResource(R.drawable.tp_bt_side_off);
		}		
    }
    
    /**
     * Alarm, exit and report taps all go to onClick, and row taps go to onItemClick. Sellers get
     * an invisible alarm control and no report button. The adapter is created last, over the list
     * initialized at its field declaration.
     */
    private void initView()
	{
    	LayoutInflater li = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		View view = li.inflate(R.layout.chat_right_slide_menu, this);

		LinearLayout clickAlarmLayout = (LinearLayout) view.findViewById(R.id.alarm_Layout);
		clickAlarmLayout.setOnClickListener(this);

		mAlarmImage = (ImageView)view.findViewById(R.id.alarm_state_btn);
		mBlockImage = (ImageView)view.findViewById(R.id.block_state_btn);
		
		mDimView = view.findViewById(R.id.title_dim);		
		
		LinearLayout reurnLayout = (LinearLayout) view.findViewById(R.id.exit_layout);
		reurnLayout.setOnClickListener(this);
		
		Button btnReport = (Button) view.findViewById(R.id.btn_report);
		btnReport.setOnClickListener(this);

		mParticipantListView = (ListView) findViewById(R.id.participant_list);
	    mParticipantListView.setOnItemClickListener(this);
	    
	    if(Conf.isSeller())
	    {
			clickAlarmLayout.setVisibility(View.INVISIBLE);
			btnReport.setVisibility(View.GONE);
	    }
	    
	    initAdapter();
	}
    
    /**
     * Indexes the backing list with the row id narrowed to int.
     */
    private Object getItem(long id)
    {
    	return mParticipantList.get((int) id);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(mClickListener != null)
			mClickListener.onItemClick((Member)getItem(id));
	}
	
	@Override
	public void onClick(View v) {
		if(mClickListener != null)
			mClickListener.onClick(v);
	}
    
    /**
     * Parses a usn string as a long and folds its upper and lower 32 bits together with XOR; for
     * example, "5" gives 5 ^ 0 = 5. A null or empty string gives 0, and a non-numeric string makes
     * Long.valueOf throw NumberFormatException.
     */
    public static int hashCode(String inte) 
    { 	
    	int ret = 0;
    	if(TextUtils.isEmpty(inte) == false) 
    	{
    		Long value = Long.valueOf(inte); 
    		ret = (int) (value ^ (value >>> 32)); 
    	}
    	
		return ret;
	}
    
    /**
     * Combines the per-member usn hashes in list order with the multiplier 31, so order matters:
     * usns "5","7" give 31*5+7 = 162, while "7","5" give 31*7+5 = 222.
     */
    private int hashCode(List<Member> list)
    { 	
    	int ret = 0;
    	int size = list.size();
    	int prime = 31;
    	
    	if(size > 0)
    	{
    		for(int i = 0; i<size; i++)
    		{
    			ret = prime * ret + hashCode(list.get(i).usn); 
    		}
    	}
		return ret;
	}
    

}
