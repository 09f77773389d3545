/*
 * Builds the app's four-tab main screen and drives the shared icon on the right of the action bar.
 * onCreate does this only when PublicMsg.userid is non-empty: it queues a profile request and an
 * index-ad request, builds the tabs, then wires the icon. Each tab change recolours the tab labels
 * and calls setActionbarIcon, whose click handler branches on the tab index stored as the icon's
 * view id. The profile response fills the USERINFO and CHCEKNAME preferences and the PublicMsg
 * statics (inbox flag, server version and url) that the icon handler and the update dialog read.
 * Leaving needs two back presses within two seconds.
 */
package com.dalvidex.gongzibao;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.request.JsonObjectRequest;
import com.dalvidex.gongzibao.Inbox.activity.Inbox_Avtivity;
import com.dalvidex.gongzibao.Right_Setting.Personal_Setting.Personal_Setting_Fragment;
import com.dalvidex.gongzibao.Right_Setting.Personal_Setting.RealName_Check.RealNameCheckBefore;
import com.dalvidex.gongzibao.application.Netroid;
import com.dalvidex.gongzibao.fragment.MainFragment;
import com.dalvidex.gongzibao.fragment.MyWealthFragment;
import com.dalvidex.gongzibao.fragment.Pagination_List_Fragment;
import com.dalvidex.gongzibao.fragment.detail.Detail_WebViewActivity;
import com.dalvidex.gongzibao.public_message.PublicMsg;
import com.dalvidex.gongzibao.share.AndroidShare;
import com.dalvidex.gongzibao.tools.MD5;
import com.dalvidex.gongzibao.tools.SharePre;
import com.dalvidex.gongzibao.tools.ToastUtil;
import com.dalvidex.gongzibao.widget.CustomDialog;
import com.dalvidex.gongzibao.withdraw_cash.WithDrawCashActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabActivity extends FragmentActivity {

	/**
	 * The four arrays are parallel by tab position: index i gives tab i's fragment class, icon and
	 * label. Their lengths must match because initView loops up to fragmentArray.length and
	 * indexes all four.
	 */
	private Class fragmentArray[] = {MainFragment.class, 
									 Pagination_List_Fragment.class,
									 MyWealthFragment.class,
									 Personal_Setting_Fragment.class
									};
	
	
	private int mImageViewArray[] = {R.drawable.tab_home_btn,
									 R.drawable.tab_list_btn,
									 R.drawable.tab_person_btn,
									 R.drawable.tab_more_btn};
	
	/**
	 * These labels are also the tab tags, so onTabChanged turns a tabId back into an index by
	 * comparing it with them. Renaming a label changes both what is shown and the matching.
	 */
	private String mTextviewArray[] = {"首页", "产品列表", "我的理财", "更多"};

	/**
	 * Static and assigned in initView. The profile callback reaches into it to badge tab 3.
	 */
	public static FragmentTabHost mTabHost;
	
	private LayoutInflater layoutInflater;
	
	private SharePre shp;
	private SharePre shp_indexAD;
	/**
	 * Set only in the logged-in branch of onCreate, so it stays null when userid is empty.
	 */
	public static MainTabActivity instance = null;
	private SharePre shp_info;
	ArrayList<Integer> Actionbar_Icon;
	/**
	 * Read on each switch to tab 1 together with Pagination_List_Fragment_index. When the flag is
	 * false and the list fragment's indicator exists, the pager jumps to the stored index.
	 */
	public static boolean Pagination_List_Fragment_flag = true;
	/**
	 * getTabItemView appends one label per tab in tab order, so position i holds tab i's label;
	 * setTextColor depends on that order.
	 */
	ArrayList<TextView> text_list = new ArrayList<TextView>();
	ImageView Actionbar_Icon_imageView;
	public static int Pagination_List_Fragment_index = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		shp_indexAD = new SharePre(MainTabActivity.this, "INDEXAD", PublicMsg.MODE);
		shp_info = new SharePre(MainTabActivity.this, "USERINFO", PublicMsg.MODE);
		shp = new SharePre(MainTabActivity.this, "LOGINED", PublicMsg.MODE);
		// With an empty userid nothing below runs: no layout, no requests and no views. Later
		// calls that touch the views would then find them null.
		if (!PublicMsg.userid.equals("")) {
			setContentView(R.layout.main_tab_layout);
			// Both requests only queue here. The profile callback later uses mTabHost and the tab
			// views built by initView further down this method.
			getPersonalInfo("UserInfo", PublicMsg.userid);
			GetIndexAD("IndexAd", PublicMsg.userid);
			instance = this;
			initView();
			// The icon sits inside the included action-bar layout, so it is looked up through that
			// container.
			Actionbar_Icon_imageView = (ImageView) findViewById(R.id.main_slidement_actionbar).findViewById(R.id.main_actionbar_right_icon);
			// Actionbar_Icon must be filled before get(0). Index 0 is the home tab's icon, and
			// clicking it shares, as case 0 of setActionbarIcon does.
			getActionbarIcon();
			Actionbar_Icon_imageView.setImageResource(Actionbar_Icon.get(0));
			
			Actionbar_Icon_imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					androidShare();
					
				}
			});
		}
	}
	
	/**
	 * 初始化组件
	 */
	private void initView(){
		//实例化布局对象
		layoutInflater = LayoutInflater.from(this);
				
		//实例化TabHost对象，得到TabHost
		mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
		// setup must come before any addTab. Fragments are placed in R.id.realtabcontent.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		
		int count = fragmentArray.length;	
				
		for(int i = 0; i < count; i++){	
			
				// 为每一个Tab按钮设置图标、文字和内容
				TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
				mTabHost.addTab(tabSpec, fragmentArray[i], null);
				// 设置Tab按钮的背景	
				mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.selector_tab_background);
				// Each pass recolours only the labels added so far. After the loop, tab 0 is
				// highlighted and the rest are grey.
				setTextColor(0);
				mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
					@Override
					public void onTabChanged(String tabId) {
						// The tag is trimmed before matching. A tag matching none of the four
						// labels changes nothing.
						if(tabId.trim().equals(mTextviewArray[0])){
							setTextColor(0);
							setActionbarIcon(0);
							
						}else if(tabId.trim().equals(mTextviewArray[1])){
							// Only when the list fragment's indicator exists and the flag is
							// false. The stored index is copied to viewPager_index, count is reset
							// to 0, then the indicator is moved to that page.
							if (Pagination_List_Fragment.indicator != null && Pagination_List_Fragment_flag ==false) {
								Pagination_List_Fragment.viewPager_index = Pagination_List_Fragment_index;
								Log.e("----viewPager_index-----", Pagination_List_Fragment.viewPager_index+"");
								Pagination_List_Fragment.count = 0;
								Pagination_List_Fragment.indicator.setCurrentItem(Pagination_List_Fragment.viewPager_index);
							}
							setTextColor(1);
							
							setActionbarIcon(1);
						}else if(tabId.trim().equals(mTextviewArray[2])){
							setTextColor(2);
							
							setActionbarIcon(2);
						}else if(tabId.trim().equals(mTextviewArray[3])){
							setTextColor(3);
							setActionbarIcon(3);
						}
						
					}
				});
			}
		
		
	}
	
	/**
	 * 给Tab按钮设置图标和文字
	 */
	private View getTabItemView(int index){
		// Inflated with no parent; the tab widget attaches it through setIndicator.
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);
		// Both the icon and the label get the tab index as their id. The update check in
		// getPersonalInfo finds tab 3's icon with findViewById(3) inside tab widget child 3.
		imageView.setId(index);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);
		textView.setId(index);
		text_list.add(textView);
		return view;
	}
	
	ImageView imageView;
	/**
	 * Fetches the home advertisement, for example BASEURL + "IndexAd?userid=42". On success it
	 * loads the picture into a new ImageView that is never added to a layout, and stores its url
	 * under adpic_url in the INDEXAD preferences. Errors are silently ignored.
	 */
	private void GetIndexAD(String MethodName, String userid) {
		String url = PublicMsg.BASEURL 
				        + MethodName + "?" + "userid=" + userid;
			Log.e("SmsRegisterActivity", url);			
			JsonObjectRequest request = new JsonObjectRequest(
					url, null,
					new Listener<JSONObject>() {
						@Override
						public void onSuccess(JSONObject response) {
							try {
								// result is compared as the string "true", unlike getPersonalInfo,
								// which uses getBoolean.
								if (response.getString("result").equals("true")) {
									imageView = new ImageView(MainTabActivity.this);
									String picUrl = response.getJSONObject("data").getString("img");
									Log.e("INDEX_URL", picUrl);
									Netroid.displayImage(picUrl, imageView);
									shp_indexAD.put("adpic_url", picUrl);
									shp_indexAD.commit();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onError(NetroidError error) {
						}
					});

			// With forceUpdate off and a 7-day expiry, a cached response up to a week old can be
			// served instead of a network call.
			request.setForceUpdate(false);
			request.setCacheExpireTime(TimeUnit.DAYS, 7);
			Netroid.mRequestQueue.add(request);
		
		}
		
	/**
	 * Fetches the logged-in user's profile and copies its fields into preferences and PublicMsg.
	 * It then offers an update when the server reports a newer app version.
	 */
	private void getPersonalInfo(String MethodName, String userid) {
			String url = PublicMsg.BASEURL 
					     + MethodName + "?" + "userid=" + userid;
				Log.e("SmsRegisterActivity", url);			
				JsonObjectRequest request = new JsonObjectRequest(
						url, null,
						new Listener<JSONObject>() {
							@Override
							public void onSuccess(JSONObject response) {
								try {
									// org.json's getBoolean accepts either a boolean or the
									// strings "true"/"false"; anything else throws JSONException
									// and lands in the catch below.
									if (response.getBoolean("result")) {
										Log.e("PublicMsg.is_new_Inbox:", response.getJSONObject("data").getBoolean("pm")+"");
										// setActionbarIcon reads this flag to show the new-mail
										// icon on tab 1.
										PublicMsg.is_new_Inbox = response.getJSONObject("data").getBoolean("pm");
										shp_info.put("username", response.getJSONObject("data").getString("username"));
										shp_info.put("money", response.getJSONObject("data").get("money"));
										Log.e("----money", response.getJSONObject("data").get("money")+"");
										shp_info.put("grade", response.getJSONObject("data").get("grade"));
										shp_info.put("freeze", response.getJSONObject("data").get("freeze"));
										shp_info.put("email", response.getJSONObject("data").get("email"));
										shp_info.put("mobile", response.getJSONObject("data").get("mobile"));
										shp_info.put("truename", response.getJSONObject("data").get("truename"));
										shp_info.put("idcardno", response.getJSONObject("data").get("idcardno"));
										shp_info.put("validatormobile", response.getJSONObject("data").get("validatormobile"));
										shp_info.put("validatoridcardno", response.getJSONObject("data").get("validatoridcardno"));
										shp_info.put("avatar", response.getJSONObject("data").get("avatar"));
										// Values written by put become persistent only with this
										// commit.
										shp_info.commit();
										// 实名认证的成功/等待页读 CHCEKNAME：存入当前账户的姓名和身份证号
										SharePre shp_name = new SharePre(MainTabActivity.this, "CHCEKNAME", PublicMsg.MODE);
										shp_name.put("RealName", response.getJSONObject("data").get("truename"));
										shp_name.put("IDCode", response.getJSONObject("data").get("idcardno"));
										shp_name.commit();
										Log.e("username", response.getJSONObject("data").get("username")+"");
										PublicMsg.server_version = response.getJSONObject("data").getString("app_ver");
										Log.e("app_ver", response.getJSONObject("data").getString("app_ver")+"");
										PublicMsg.server_url = response.getJSONObject("data").getString("app_url");
										String appVersion = PublicMsg.getVersion(MainTabActivity.this);
										String serVersion = PublicMsg.server_version;
										// Only versions longer than four characters are compared.
										// "1.2.3" (5 chars) is checked, while "1.2" or an empty
										// value skips the check.
										if (serVersion!=null && !serVersion.equals("") && serVersion.length()>4) {
											if (PublicMsg.isNewer(serVersion, appVersion)) {
												// Swaps the "more" tab's icon to tab_more_btn1
												// before showing the dialog.
												ImageView iv =(ImageView) mTabHost.getTabWidget().getChildAt(3).findViewById(3);
												iv.setImageDrawable(getResources().getDrawable(R.drawable.tab_more_btn1));
												CustomDialog.Builder customBuilder = new CustomDialog.Builder(MainTabActivity.this);
												customBuilder.setMessage("最新版本是" + serVersion + "，是否更新？")
												.setPositiveButton("立即更新",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
												int which) {
														// "立即更新" opens PublicMsg.server_url with
														// ACTION_VIEW, so whichever app handles that url
														// takes over. "暂不更新" only closes the dialog.
														Intent intent = new Intent();
														// 指定intent的动作：浏览网页
														intent.setAction(Intent.ACTION_VIEW);
														// 设置Uri
														Uri content_url = Uri.parse(PublicMsg.server_url);
														intent.setData(content_url);
														startActivity(intent);
														dialog.dismiss();
													}
												}).setNegativeButton("暂不更新",
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
														});// 取消
												customBuilder.create().show();//显示dialog
											}
										}
										
									}else{
										// When result is false, data carries the message text that
										// is shown in the error toast.
										ToastUtil.ErrorImageToast(MainTabActivity.this, response.getString("data"), "short");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
	
							@Override
							public void onError(NetroidError error) {
								ToastUtil.ErrorImageToast(MainTabActivity.this, getResources().getString(R.string.newWork_error), "short");
							}
						});
	
				// forceUpdate plus a zero-minute expiry make every call go to the network, so
				// profile data is never served from cache.
				request.setForceUpdate(true);
				request.addHeader("APKCHANNEL", getString(R.string.distribute_channel));
				// The Authorization value is the MD5 of "SNO:SECRET" from the LOGINED preferences;
				// each part defaults to "" when missing.
				request.addHeader("Authorization", MD5.GetMD5Code(shp.getString("SNO", "") + ":" + shp.getString("SECRET", "")));
				request.setCacheExpireTime(TimeUnit.MINUTES, 0);
				Netroid.mRequestQueue.add(request);
			
			}
	  boolean isExit;

	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Back is routed to exit() and false is returned without calling super.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            exit();
	            return false;
	        }

	        return super.onKeyDown(keyCode, event);
	    }

	    /**
	     * Fires 2000 ms after the first back press and closes the double-press window.
	     */
	    Handler mHandler = new Handler() {

	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            isExit = false;
	        }
	    };

	    /**
	     * First press: shows a hint toast and arms the 2-second reset. A second press inside that
	     * window starts the home screen and then ends the process with System.exit(0).
	     */
	    public void exit() {
	        if (!isExit) {
	            isExit = true;
	            Toast.makeText(getApplicationContext(), R.string.twicebackexit,
	                    Toast.LENGTH_SHORT).show();
	            mHandler.sendEmptyMessageDelayed(0, 2000);
	        } else {
	            Intent intent = new Intent(Intent.ACTION_MAIN);
	            intent.addCategory(Intent.CATEGORY_HOME);
	            startActivity(intent);
	            System.exit(0);
	        }
	    }

		/**
		 * 更改底部字体颜色
		 * @param id
		 */
		private void setTextColor(int id) {
			// The label at index id gets #CD3700 and all others #515151. An id outside 0..3 leaves
			// every label grey.
			for (int i = 0; i < text_list.size(); i++) {
				if (i==id) {
					text_list.get(i).setTextColor(Color.parseColor("#CD3700"));
				}else{
					text_list.get(i).setTextColor(Color.parseColor("#515151"));
				}
			}
			
		}
		
		/**
		 * 更改actionbar图标
		 * @param id
		 */
		@SuppressWarnings("deprecation")
		public void setActionbarIcon(int id) {
			// The icon's id becomes the tab index, so the switch below picks its action by tab.
			// Case numbers equal tab positions.
			Actionbar_Icon_imageView.setId(id);
			Actionbar_Icon_imageView.setImageResource(Actionbar_Icon.get(id));
			// On tab 1 the plain inbox icon is replaced by the new-mail icon while
			// PublicMsg.is_new_Inbox is true.
			if (id==1) {
				if (PublicMsg.is_new_Inbox) {
					Actionbar_Icon_imageView.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_icon_inbox_new));
				}
			}
			// A fresh listener replaces the previous one on every tab change.
			Actionbar_Icon_imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case 2:
					     // validatoridcardno comes from the profile response. "0" opens the
					     // real-name form, "2" warns it is pending, "3" reports it failed, "1"
					     // opens withdrawal, and anything else, including a missing value (default
					     // ""), shows an error.
					     String TrueName_State = shp_info.getString("validatoridcardno", "");
					     if (TrueName_State.equals("0") || TrueName_State.equals("2") || TrueName_State.equals("3")) {
					    	 if(TrueName_State.equals("0")){
					    		 Intent mIntent = new Intent(MainTabActivity.this, RealNameCheckBefore.class);
					    		 startActivity(mIntent);
					    		 MainTabActivity.this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.exit_lefttoright);
					    	 }else if (TrueName_State.equals("2")) {
					    		 ToastUtil.WarnImageToast(MainTabActivity.this, "实名认证申请中，请耐心等待", "short");
					    	 }else if (TrueName_State.equals("3")) {
					    		 ToastUtil.ErrorImageToast(MainTabActivity.this, "实名认证申请失败，请重新申请", "short");
					    	 }
					     }else if (TrueName_State.equals("1")) {
					    	 Intent intent = new Intent();
								intent.setClass(MainTabActivity.this, WithDrawCashActivity.class);
								startActivity(intent);
								MainTabActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
						}else {
							ToastUtil.ErrorImageToast(MainTabActivity.this, "无法获取实名认证状态!", "short");
						}
						break;
					case 1:
						// Opening the inbox clears both the badge icon and the flag, so returning
						// to tab 1 shows the plain icon.
						Actionbar_Icon_imageView
								.setImageDrawable(getResources().getDrawable(
										R.drawable.actionbar_icon_inbox));
						PublicMsg.is_new_Inbox = false;
						Intent intent = new Intent();
						intent.setClass(MainTabActivity.this, Inbox_Avtivity.class);
						startActivity(intent);
						Log.e("Inbox_URI", intent.toURI());
						MainTabActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
						break;
					case 0:
						androidShare();
						break;
					case 3:
						Intent  intent2 = new Intent();
						// Shows PublicMsg.help_URL in the in-app web view, titled "帮助说明".
						intent2.setClass(MainTabActivity.this, Detail_WebViewActivity.class);
						intent2.putExtra("url", PublicMsg.help_URL);
						intent2.putExtra("title", "帮助说明");
						startActivity(intent2);
						MainTabActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
						break;

					default:
						break;
					}
				}
			});
		}
		/**
		 * 初始化Actionbar_Icon
		 */
		public void getActionbarIcon(){
			// Order must match tab positions, because setActionbarIcon calls get(id) with the tab
			// index; fewer than four entries would throw on the last tabs.
			Actionbar_Icon = new ArrayList<Integer>();
			Actionbar_Icon.add(R.drawable.actionbar_icon_friends);
			Actionbar_Icon.add(R.drawable.actionbar_icon_inbox);
			Actionbar_Icon.add(R.drawable.actionbar_icon_recharge);
			Actionbar_Icon.add(R.drawable.actionbar_icon_help);
			

		}
		
		 @Override  
		    public void onResume() {  
		        super.onResume();  
		        // Pairs with onPause so the analytics library can time each visit to this screen.
		        MobclickAgent.onResume(this);       //统计时长
		    }  
		    
		    @Override
		    public void onPause() {  
		        super.onPause();  
		        MobclickAgent.onPause(this);
		    }
		    
		    /**
		     * Builds an invite link by appending PublicMsg.userid to a fixed base address, then
		     * shows the share panel with a WeChat target and a fixed icon image.
		     */
		    public void androidShare(){
		    	String title = getResources().getString(R.string.wxshare_title);
				String imgPath = "https://s.wage.example/touch/icon.png";
				String ShareUrl = "https://m.wage.example/yaoqing/" + PublicMsg.userid;
				AndroidShare as = new AndroidShare(MainTabActivity.this,title,imgPath);
				as.setWechatInfo(ShareUrl, R.drawable.weixinshare);
				as.show();
		    }

}
