/*
 * Binds a list of ChatroomBean items to list rows, each showing a coloured letter avatar, the chat
 * room name and a distance label. getView reuses recycled rows through a ViewHolder kept as the
 * row's tag, then fills them with updatePic and updateDistanceText. The constructor replaces the
 * default empty list with the caller's list, so getCount and getView read whatever that list
 * holds.
 */
package com.lorvalio.ui.community;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvalio.R;
import com.lorvalio.bean.ChatroomBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ChatroomAdapter extends BaseAdapter{
	Context context;
	List<ChatroomBean> list=new ArrayList<ChatroomBean>();
	LayoutInflater layoutInflater;
	
	public ChatroomAdapter(Context context,List<ChatroomBean> list) {
		this.context=context;
		this.list=list;
		layoutInflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		// A null convertView means there is no recycled row, so one is inflated, its views are
		// looked up once and the holder is stored in the tag; otherwise the holder from an earlier
		// inflation is taken back from the tag.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=layoutInflater.inflate(R.layout.item_chatrom_list,null);
			viewHolder.textViewAvatar=(TextView) convertView.findViewById(R.id.textview_avatar);
			viewHolder.textViewDistance=(TextView) convertView.findViewById(R.id.textview_distance);
			viewHolder.textViewName=(TextView) convertView.findViewById(R.id.textview_name);
			viewHolder.textViewPrompt=(TextView) convertView.findViewById(R.id.textview_prompt);
			viewHolder.gridViewMembers=(GridView) convertView.findViewById(R.id.gridview_members);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		updatePic(viewHolder.textViewAvatar,position,list.get(position).getChatroom());
		
		viewHolder.textViewName.setText(list.get(position).getChatroom());
		viewHolder.textViewDistance.setText(updateDistanceText(list.get(position).getDistance()));
		return convertView;
	}
	class ViewHolder{
		TextView textViewAvatar;
		TextView textViewName;
		TextView textViewDistance;
		TextView textViewPrompt;
		GridView gridViewMembers;
	}
	

	
	/**
	 * Turns a metre count held as a string into a label: null or empty gives an empty string,
	 * values under 1000 stay in metres (850 gives "850 m"), and larger values become kilometres
	 * with two decimals (1234 gives 1.234, shown as "1.23 km"); a non-numeric string makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	private String updateDistanceText(String distance){
		String tempString="";
		if(!TextUtils.isEmpty(distance)){
			int distanceInt=Integer.parseInt(distance);
			if(distanceInt<1000){
				tempString=distanceInt+" m";
			}else{
				DecimalFormat df=new DecimalFormat("######0.00");
				double resultDistance=distanceInt/1000d;
				tempString=df.format(resultDistance)+" km";
			}
		}
		return tempString;
	}
	
	private void updatePic(TextView textView,int postion,String title){
		// The avatar colour cycles through five colours by position, so position 7 gives index 2
		// and community_item_three, while the text is the first character of the title.
		int index=postion%5;
		textView.setText(title.substring(0,1));
		switch(index){
		case 0:
			textView.setBackgroundColor(context.getResources().getColor(R.color.community_item_one));
			break;
		case 1:
			textView.setBackgroundColor(context.getResources().getColor(R.color.community_item_two));
			break;
		case 2:
			textView.setBackgroundColor(context.getResources().getColor(R.color.community_item_three));
			break;
		case 3:
			textView.setBackgroundColor(context.getResources().getColor(R.color.community_item_four));
			break;
		case 4:
			textView.setBackgroundColor(context.getResources().getColor(R.color.community_item_five));
			break;
		}
		
	}

}
