package com.dalvidex.gongzibao.Inbox.adapt;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvidex.gongzibao.Inbox.activity.Inbox_Avtivity;
import com.dalvidex.gongzibao.R;
import com.dalvidex.gongzibao.model.Inbox;
import com.dalvidex.gongzibao.tools.ToastUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Inbox_List_Adapt extends BaseAdapter {
	private ArrayList<Inbox> Inbox_list;
	private LayoutInflater inflater;
	Context contexts;
	String tag = "Inbox_List_Adapt";
	public Inbox_List_Adapt(ArrayList<Inbox> Inbox_lists,Context context) {
		this.contexts = context;
		this.Inbox_list = new ArrayList<Inbox>();
		inflater = LayoutInflater.from(context);
		this.Inbox_list = Inbox_lists;
	}

	@Override
	public int getCount() {
		return Inbox_list != null ? Inbox_list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return Inbox_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("position:"+position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.inbox_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.inbox_list_item_content);
			viewHolder.createtime = (TextView) convertView
					.findViewById(R.id.inbox_list_item_createtime);
			viewHolder.username = (TextView) convertView
					.findViewById(R.id.inbox_list_item_username);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ArrayList<String> CodeList = getInvitation_Code(Inbox_list.get(position).getContent());
		if(CodeList.size() > 0) {
		String Msg = "";
		String content=Inbox_list.get(position).getContent();
		// 用\u0001包围每个完整的预约码（不拆开更长的码，也不占用正文里的#），便于拆分
		for(int i = 0; i < CodeList.size(); i++){
			Msg = content.replaceAll("(?<![0-9a-zA-Z\u0001])" + CodeList.get(i) + "(?![0-9a-zA-Z\u0001])", "\u0001" + CodeList.get(i) + "\u0001");
			content = Msg;
		}
		Log.e("Msg:",Msg);
		String[] msgs = Msg.split("\u0001");
		viewHolder.content.setText("");
		for(int i = 0; i < msgs.length; i++){
			if(msgs[i] != null && !msgs[i].equals("") && msgs[i] != ""){
			ArrayList<String> List = getInvitation_Code(msgs[i]);
			if (List.size() > 0) { //判断是否还有预约码
				final String Click_content = msgs[i];
				SpannableString spStr = new SpannableString(msgs[i]);
				spStr.setSpan(new ClickableSpan() {//富文本点击事件
							@Override
							public void updateDrawState(TextPaint ds) {
								super.updateDrawState(ds);
								ds.setColor(Color.BLUE);// 设置颜色
								ds.setUnderlineText(true);// 设置有下划线
							}

							@Override
							public void onClick(View widget) {
								Log.e("点击事件", "onTextClick........");
								ToastUtil.RightImageToast(contexts, "预约码已复制到剪切板",
										"show");
								// 得到剪贴板管理器
								ClipboardManager cm = (ClipboardManager) contexts
										.getSystemService(Context.CLIPBOARD_SERVICE);
								cm.setText(Click_content);
								Inbox_Avtivity.Reserve_Code = Click_content;
							}

						}, 0, msgs[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.content.setHighlightColor(Color.TRANSPARENT);
				viewHolder.content.append(spStr);
				viewHolder.content.setMovementMethod(LinkMovementMethod
						.getInstance());
			}else{
				viewHolder.content.append(msgs[i]);
			}
			} else {
				 Log.e(tag,"msgs[i]为空！");
				 viewHolder.content.append(msgs[i]);
			}
		}
		}else {
			viewHolder.content.setText(Inbox_list.get(position).getContent());
		}
		viewHolder.createtime.setText(Inbox_list.get(position).getCreatetime());
		viewHolder.username.setText(Inbox_list.get(position).getUsername());
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView content;
		public TextView createtime;
		public TextView username;
	}
	
	String Invitation_Codes;
	ArrayList<String> Invitation_Code_List;
	public  ArrayList<String> getInvitation_Code(
			String Invitation_Code) {
		Invitation_Code_List = new ArrayList<String>();
		Invitation_Codes = "";
		Invitation_Codes = Invitation_Code;

		do {
			getStrings(new StringBuilder(), Invitation_Codes);
		} while (is_Exist);
		return Invitation_Code_List;
	}
	public boolean is_Exist = false;

	public void getStrings(StringBuilder sb, String str) {
		if(str != null && !str.equals("") && str != "") {
			Pattern p = Pattern
					.compile("[0-9a-zA-Z]{5,}");
			Matcher m = p.matcher(str);
			if (m.find()) {
				is_Exist = true;
				String group = m.group();
				Log.e("group:", group);
				Invitation_Code_List.add(group);
				Invitation_Codes = str.substring(m.end()); // 只去掉找到的这个码，不拆开含有它的更长的码
			} else {
				is_Exist = false;
			}
		}else {
			is_Exist = false;
			Log.e(tag,"str为空");
		}
	}
	
}
