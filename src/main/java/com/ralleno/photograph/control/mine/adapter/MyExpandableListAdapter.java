/*
 * Backs an expandable list of orders: each group row is an OrderData, and its children are the
 * ShopData entries in that order's shop list. A child row takes its prices, QR code, button text
 * and click action from the parent order's status. A group row's fields depend on the adapterId
 * given at construction. Clicks open OrderDetailActivity, start a payment, or send a refund
 * request off the main thread. Background work reports back only by message codes to mHandler,
 * which shows toasts or launches Alipay on the adapter's own thread. Expanding a group listed in
 * noReadOrderList posts that order id to the server through a readOrder task.
 */
package com.ralleno.photograph.control.mine.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.Constants;
import com.ralleno.photograph.common.alipay.Alipay;
import com.ralleno.photograph.common.alipay.PartnerConfig;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.EncodingHandler;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.utils.ImageLoaderConfig;
import com.ralleno.photograph.common.utils.ImageUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.control.BaseApplication;
import com.ralleno.photograph.control.mine.OrderDetailActivity;
import com.ralleno.photograph.control.model.OrderData;
import com.ralleno.photograph.control.model.QueryEntity;
import com.ralleno.photograph.control.model.ShopData;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<OrderData> orderDataList;
	/**
	 * Picks the group row layout in getGroupView: 1 shows the bidding shop label and expand arrow,
	 * while 2, 3, 4 and 6 hide both and fill only the four text fields.
	 */
	private int adapterId;
	protected BaseApplication mApplication;
	/**
	 * Unread markers. An entry's getId() is matched against the group order id, and its
	 * getSiteId() against a child shop id.
	 */
	private List<OrderData> noReadOrderList;
	/**
	 * Written by refund on its worker thread just before message 3 is sent, then read by the
	 * handler when it shows the failure toast.
	 */
	private String reason="";
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Sent once PartnerConfig holds the Alipay partner data, either straight from the
			// payment click or from loadData after it fills the config.
			case 8194:
				Alipay pay=new Alipay(context);
				pay.pay();
				break;
			case 3:
				//退款失败
				CommonUtils.showToast(context, reason);
				break;
			case 4097:
				//退款成功
				CommonUtils.showToast(context, "申请退款成功，我们会尽快处理");
				break;
			case 4098:
				//服务器连接失败
				CommonUtils.showToast(context, "服务器连接失败，请稍后重试");
				break;
			}
		};
	};
	private String TAG=MyExpandableListAdapter.class.getSimpleName();
	/**
	 * Stores the list references as given. Later changes to orderDataList show only after refresh
	 * or notifyDataSetChanged.
	 */
	public MyExpandableListAdapter(Context context,
			List<OrderData> orderDataList, int adapterId,BaseApplication app,List<OrderData> noReadOrderList) {
		super();
		this.context = context;
		this.orderDataList = orderDataList;
		this.adapterId = adapterId;
		this.mApplication = app;
		this.noReadOrderList=noReadOrderList;
	}
	/**
	 * 刷新数据
	 * @param orderDataList
	 */
	public void refresh(List<OrderData> orderDataList) {
		// Swapping the reference and notifying makes the ExpandableListView ask again for group
		// counts, child counts and row views.
		this.orderDataList = orderDataList;
		notifyDataSetChanged();
	}
	@Override
	public ShopData getChild(int groupPosition, int childPosition) {
		if (!(orderDataList.size() == 0 || orderDataList == null)) {
			if (orderDataList.get(groupPosition).getShopDataList().size() > 0) {
				return orderDataList.get(groupPosition).getShopDataList().get(
						childPosition);
			} 
		} 
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Positions double as ids, which fits hasStableIds returning false.
		return childPosition;
	}

	@SuppressLint("NewApi")
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup arg4) {

		// View holder pattern: findViewById runs only when a row is first inflated, and recycled
		// rows get their holder back from the view tag.
		ChildViewHolder childViewHolder;
		if (convertView == null) {
			childViewHolder = new ChildViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ordershop_list_item, null);

			childViewHolder.QRcode = (ImageView) convertView.
					findViewById(R.id.QRcodeImage);
			childViewHolder.logo=(ImageView) convertView.findViewById(R.id.studioLogo);
			childViewHolder.text1 = (TextView) convertView.findViewById(R.id.text1);
			childViewHolder.relative=(RelativeLayout) convertView.findViewById(R.id.relative);
			childViewHolder.text2 = (TextView) convertView.findViewById(R.id.text2);
			childViewHolder.studioName = (TextView) convertView.
					findViewById(R.id.studioName);
			childViewHolder.price = (TextView) convertView.findViewById(R.id.price);
			childViewHolder.advancePayment = (TextView) convertView.
					findViewById(R.id.advancePayment);
			childViewHolder.consult = (TextView) convertView.findViewById(R.id.consult);
			childViewHolder.noreadPoint=(ImageView) convertView.findViewById(R.id.noreadPoint);
			convertView.setTag(childViewHolder);
		}else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		// The icon is first loaded through getOldWholeUrl. If that load fails, the listener tries
		// getWholeUrl instead. A blank icon shows the bundled default studio logo.
		final String image=getChild(groupPosition, childPosition).getIcon();
		childViewHolder.studioName.setText(getChild(groupPosition, childPosition).getName());
		if(!StringUtils.isBlank(image)){
			// The anonymous listener can only capture final locals, so the holder is copied here
			// for the fallback load in onLoadingFailed.
			final ChildViewHolder holder=childViewHolder;
			ImageLoader.getInstance().displayImage(ImageUtils.getOldWholeUrl(image),
					childViewHolder.logo,
					ImageLoaderConfig.initRounderDisplayOptions(180),new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							
						}
						
						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							ImageLoader.getInstance().displayImage(ImageUtils.getWholeUrl(image),
									holder.logo,ImageLoaderConfig.initRounderDisplayOptions(180));
						}
						
						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
							
						}
						
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							
						}
					});
		}else {
			ImageLoader.getInstance().displayImage(
					"drawable://" +R.drawable.default_studiologo,
					childViewHolder.logo);
		}
		
		// A recycled row keeps what its last order set: the branches below hide the prices and set
		// the listeners only where they need to, so both start shown and unset.
		childViewHolder.price.setVisibility(View.VISIBLE);
		childViewHolder.text1.setVisibility(View.VISIBLE);
		childViewHolder.advancePayment.setVisibility(View.VISIBLE);
		childViewHolder.text2.setVisibility(View.VISIBLE);
		childViewHolder.consult.setOnClickListener(null);
		childViewHolder.consult.setClickable(false);
		convertView.setOnClickListener(null);
		convertView.setClickable(false);
		// Status 1 or 9: no QR code, half-gray background, an unread dot, and a row click that
		// opens the order detail screen. Each empty price or advance payment hides its value and
		// its label.
		if(getGroup(groupPosition).getStatus()==1||
				getGroup(groupPosition).getStatus()==9){
			childViewHolder.QRcode.setVisibility(View.GONE);
			childViewHolder.relative.setBackgroundColor(context.getResources().getColor(R.color.halfgray));
			if (!StringUtils.isEmpty(getChild(groupPosition, childPosition).getOfferprice())) {
				childViewHolder.price.setText(getChild(groupPosition, childPosition).getOfferprice());
			}else {
				childViewHolder.price.setVisibility(View.GONE);
				childViewHolder.text1.setVisibility(View.GONE);
			}
			if (!StringUtils.isEmpty(getChild(groupPosition, childPosition).getAdvancepayment())) {
				childViewHolder.advancePayment.setText(getChild(groupPosition, childPosition)
						.getAdvancepayment());
			}else {
				childViewHolder.advancePayment.setVisibility(View.GONE);
				childViewHolder.text2.setVisibility(View.GONE);
			}
			// The dot shows when any entry matches both this shop and this order. For example,
			// entry {id 7, siteId 3} lights child shop 3 in order 7. The loop stops at the first
			// match. A miss on the last entry leaves the dot hidden. An empty or null list leaves
			// the dot as the recycled row had it.
			if(noReadOrderList!=null&&noReadOrderList.size()!=0){
				for(int i=0;i<noReadOrderList.size();i++){
					if(getChild(groupPosition, childPosition).getId()==
							noReadOrderList.get(i).getSiteId()&&
							getGroup(groupPosition).getId()==noReadOrderList.get(i).getId()){
						childViewHolder.noreadPoint.setVisibility(View.VISIBLE);
						break;
					}else {
						childViewHolder.noreadPoint.setVisibility(View.GONE);
					}
				}
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Blank icon or name is sent as an empty string, so the detail screen always
					// receives both extras. The other extras are passed as the getters return
					// them.
					Intent intent=new Intent(context,
							OrderDetailActivity.class);
					intent.putExtra("studioId", getChild(groupPosition, childPosition).getId());
					if(!StringUtils.isBlank(getChild(groupPosition, childPosition).getIcon())){
						intent.putExtra("studioLogo", getChild(groupPosition, childPosition).getIcon());
					}else {
						intent.putExtra("studioLogo", "");
					}
					if(!StringUtils.isBlank(getChild(groupPosition, childPosition).getName())){
						intent.putExtra("studioName", getChild(groupPosition, childPosition).getName());
					}else {
						intent.putExtra("studioName", "");
					}
					intent.putExtra("ordernum", getGroup(groupPosition).getOrderNum()).
					putExtra("time", getGroup(groupPosition).getTime()).
					putExtra("classfy", getGroup(groupPosition).getType())
					.putExtra("wantPrice", getGroup(groupPosition).getPrice()).
					putExtra("price", getChild(groupPosition, childPosition).getOfferprice()).
					putExtra("prePrice", getChild(groupPosition, childPosition).getAdvancepayment()).
					putExtra("images",getChild(groupPosition, childPosition).getImages())
					.putExtra("service_content", getChild(groupPosition, childPosition).getContent())
					.putExtra("orderId", getGroup(groupPosition).getId())
					.putExtra("isfromOrder", 1);
					// The shared static flag is set before the activity starts, so it is already
					// in place when the detail screen opens.
					Constants.REFRESH_ORDER_LIST=true;
					CommonUtils.L(TAG, "预算价格》》》》》》"+getGroup(groupPosition).getPrice());
					context.startActivity(intent);
				}
			});
		}else if (getGroup(groupPosition).getStatus()==2) {
			childViewHolder.QRcode.setVisibility(View.GONE);
			childViewHolder.relative.setBackgroundColor(Color.TRANSPARENT);
			if (!StringUtils.isEmpty(getChild(groupPosition, childPosition).getOfferprice())) {
				childViewHolder.price.setText(getChild(groupPosition, childPosition).getOfferprice());
			}else {
				childViewHolder.price.setVisibility(View.GONE);
				childViewHolder.text1.setVisibility(View.GONE);
			}
			if (!StringUtils.isEmpty(getChild(groupPosition, childPosition).getAdvancepayment())) {
				childViewHolder.advancePayment.setText(getChild(groupPosition, childPosition)
						.getAdvancepayment());
			}else {
				childViewHolder.advancePayment.setVisibility(View.GONE);
				childViewHolder.text2.setVisibility(View.GONE);
			}
			childViewHolder.consult.setText("付款");

			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//设置支付订单信息
					PartnerConfig.ORDER_NUM=getGroup(groupPosition).getOrderNum();
					PartnerConfig.SUBJECT=getGroup(groupPosition).getType();
					PartnerConfig.BODY=getGroup(groupPosition).getType();
					PartnerConfig.PRICE=getChild(groupPosition, childPosition).getAdvancepayment();
					// Config is fetched only when both PARTNER and RSA_PRIVATE are blank. If
					// either one is set, payment starts at once with what is already stored.
					if(StringUtils.isBlank(PartnerConfig.PARTNER)&&
					   StringUtils.isBlank(PartnerConfig.RSA_PRIVATE)){
						//读取支付宝配置信息
						LoadAlipayConfigTask task=new LoadAlipayConfigTask();
						// A new task is made per click because an AsyncTask instance can run only
						// once.
						task.execute();	
					}else {
						mHandler.sendEmptyMessage(8194);
					}	
				}
			});
			childViewHolder.text1.setText("实价  :  ");
		}else if(getGroup(groupPosition).getStatus()==3){
			childViewHolder.QRcode.setVisibility(View.VISIBLE);
			childViewHolder.relative.setBackgroundColor(Color.TRANSPARENT);
			if (!StringUtils.isEmpty(getChild(groupPosition, childPosition).getOfferprice())) {
				childViewHolder.price.setText(getChild(groupPosition, childPosition).getOfferprice());
			}else {
				childViewHolder.price.setVisibility(View.GONE);
				childViewHolder.text1.setVisibility(View.GONE);
			}
			if (!StringUtils.isEmpty(getChild(groupPosition, childPosition).getAdvancepayment())) {
				childViewHolder.advancePayment.setText(getChild(groupPosition, childPosition)
						.getAdvancepayment());
			}else {
				childViewHolder.text2.setVisibility(View.GONE);
				childViewHolder.advancePayment.setVisibility(View.GONE);
			}
		    childViewHolder.consult.setText("退款");
		    CommonUtils.L("TAG", "二维码code>>>>>>>>>>>>>>"+getGroup(groupPosition).getCode());
			if(!StringUtils.isEmpty(getGroup(groupPosition).getCode())){
				try {
					Bitmap qrbitmap=EncodingHandler.createQRCode(getGroup(groupPosition).getCode(),480);
					childViewHolder.QRcode.setImageBitmap(qrbitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				childViewHolder.QRcode.setImageBitmap(null);
			}
		    //进行退款申请
		    childViewHolder.consult.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// refund makes a blocking HTTP call, so it runs on a new plain thread. Its
					// outcome reaches the UI only through mHandler messages.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							int orderId=getGroup(groupPosition).getId();
							refund(orderId,groupPosition);
						}
					}).start();
				}
			});
			
		}else if (getGroup(groupPosition).getStatus()==4
				||getGroup(groupPosition).getStatus()==5) {
			childViewHolder.text1.setText("价格:  ");
			childViewHolder.text2.setText("退款金额:  ");
			childViewHolder.QRcode.setVisibility(View.GONE);
		    childViewHolder.relative.setBackgroundColor(Color.TRANSPARENT);
		    childViewHolder.text2.setVisibility(View.VISIBLE);
			childViewHolder.advancePayment.setVisibility(View.VISIBLE);
			if (getGroup(groupPosition).getStatus() == 4) {
				childViewHolder.consult.setText("审核中");
			} else if (getGroup(groupPosition).getStatus() == 5) {
				childViewHolder.consult.setText("已成功");
			}
			// Unlike the branches above, empty prices are set as they are rather than hidden.
			childViewHolder.price.setText(getChild(groupPosition, childPosition).getOfferprice());
			childViewHolder.advancePayment.setText(getChild(groupPosition, childPosition)
					.getAdvancepayment());
		}else {
			// Every other status is shown as finished, with no click action, using the same field
			// layout as the refund branch.
			childViewHolder.text1.setText("价格:  ");
			childViewHolder.text2.setText("预付款:  ");
			childViewHolder.QRcode.setVisibility(View.GONE);
			childViewHolder.consult.setText("已完成");
			childViewHolder.relative.setBackgroundColor(Color.TRANSPARENT);
			childViewHolder.text2.setVisibility(View.VISIBLE);
			childViewHolder.advancePayment.setVisibility(View.VISIBLE);
			childViewHolder.price.setText(getChild(groupPosition, childPosition).getOfferprice());
			childViewHolder.advancePayment.setText(getChild(groupPosition, childPosition)
					.getAdvancepayment());
		}	
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null or empty shop list gives 0 children, which keeps getChild and getChildView from
		// being called for that group.
		if (!(orderDataList.get(groupPosition).getShopDataList()==null||
				orderDataList.get(groupPosition).getShopDataList().size()==0)) {
			return orderDataList.get(groupPosition).getShopDataList().size();
		}
		
		return 0;
	}

	@Override
	public OrderData getGroup(int arg0) {
		// Returns null for an index past the end. The callers in this class use the result
		// directly, so they depend on the list view passing only indices below getGroupCount.
		if (orderDataList != null && orderDataList.size() > arg0) {
			return orderDataList.get(arg0);
		}
		return null;
	}
	
	@Override
	public int getGroupCount() {
		// Assumes orderDataList is not null. refresh with null would fail here on the next layout.
		return orderDataList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}


	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Same holder reuse as child rows, with the order row layout.
		GroupViewHolder groupViewHolder ;
		if (convertView ==null) {
			groupViewHolder=new GroupViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_list_item, null, false);
			groupViewHolder.orderNumber = (TextView) convertView.
					findViewById(R.id.orderNumber);
			groupViewHolder.auctionShop = (TextView) convertView.
					findViewById(R.id.auctionShop);
			groupViewHolder.classify = (TextView) convertView.findViewById(R.id.classify);
			groupViewHolder.time = (TextView) convertView.findViewById(R.id.time);
			groupViewHolder.price = (TextView) convertView.findViewById(R.id.price);
			groupViewHolder.expandmark=(ImageView) convertView.findViewById(R.id.expandmark);
			convertView.setTag(groupViewHolder);
		}else {
			groupViewHolder=(GroupViewHolder) convertView.getTag();
		}	
		 // The arrow image follows the expanded state on every bind, because recycled rows can
		 // come from groups in the other state.
		 if(isExpanded){  
			groupViewHolder.expandmark.setImageResource(R.drawable.expand);
	         }else{  
		//如果isExpand=false则设置为闭合的状态  
	    	groupViewHolder.expandmark.setImageResource(R.drawable.common_right_arrow);
	             }  
	   
		// With adapterId 1 the text fields are written only when non-empty. The bidding shop label
		// shows the shop count, for example "竞拍商家(3)" for three shops. Status 9 replaces it with
		// "待确认订单".
		if(adapterId==1){
			if (!StringUtils.isEmpty(getGroup(groupPosition).getOrderNum())) {
				groupViewHolder.orderNumber.setText(getGroup(groupPosition)
						.getOrderNum());
			}
			if(!StringUtils.isEmpty(getGroup(groupPosition).getType())){
				groupViewHolder.classify.setText(getGroup(groupPosition).getType());
			}
			if (!StringUtils.isEmpty(getGroup(groupPosition).getTime())) {
				groupViewHolder.time.setText(getGroup(groupPosition).getTime());
			}
			if (!StringUtils.isEmpty(getGroup(groupPosition).getPrice())) {
				groupViewHolder.price.setText(getGroup(groupPosition).getPrice());
			}
			final int id=getGroup(groupPosition).getId();
			// The color is reset to the normal white first, so a recycled row does not keep the
			// highlight of an earlier unread order.
			groupViewHolder.auctionShop.setTextColor(context.getResources().getColor(R.color.whitebg));
			groupViewHolder.auctionShop.setText("竞拍商家(" + 
					 getGroup(groupPosition).getShopCount() +")");
			if(getGroup(groupPosition).getStatus()==9){
				groupViewHolder.auctionShop.setText("待确认订单");
			}
			// Any entry with this order id turns the label to the title color. Duplicate entries
			// just set the same color again.
			if(noReadOrderList!=null&&noReadOrderList.size()!=0){
				for(int i=0;i<noReadOrderList.size();i++){
					if(id==noReadOrderList.get(i).getId()){
						groupViewHolder.auctionShop.
						setTextColor(context.getResources().getColor(R.color.common_top_title_color));
					}
				}
			}
		}else if (adapterId == 2) {
			groupViewHolder.auctionShop.setVisibility(View.GONE);
			groupViewHolder.expandmark.setVisibility(View.GONE);
		    if (!StringUtils.isEmpty(getGroup(groupPosition).getOrderNum())) {
				groupViewHolder.orderNumber.setText(getGroup(groupPosition)
						.getOrderNum());
			}
			if(!StringUtils.isEmpty(getGroup(groupPosition).getType())){
				groupViewHolder.classify.setText(getGroup(groupPosition).getType());
			}
			if (!StringUtils.isEmpty(getGroup(groupPosition).getTime())) {
				groupViewHolder.time.setText(getGroup(groupPosition).getTime());
			}
			if (!StringUtils.isEmpty(getGroup(groupPosition).getPrice())) {
				groupViewHolder.price.setText(getGroup(groupPosition).getPrice());
			}
		}else if(adapterId == 3){
			groupViewHolder.expandmark.setVisibility(View.GONE);
			groupViewHolder.auctionShop.setVisibility(View.GONE);
			if (!StringUtils.isEmpty(getGroup(groupPosition).getOrderNum())) {
				groupViewHolder.orderNumber.setText(getGroup(groupPosition)
						.getOrderNum());
			}
			if(!StringUtils.isEmpty(getGroup(groupPosition).getType())){
				groupViewHolder.classify.setText(getGroup(groupPosition).getType());
			}
			if (!StringUtils.isEmpty(getGroup(groupPosition).getTime())) {
				groupViewHolder.time.setText(getGroup(groupPosition).getTime());
			}
			if (!StringUtils.isEmpty(getGroup(groupPosition).getPrice())) {
				groupViewHolder.price.setText(getGroup(groupPosition).getPrice());
			}
			
		}else if (adapterId == 4) {
			groupViewHolder.expandmark.setVisibility(View.GONE);
			groupViewHolder.auctionShop.setVisibility(View.GONE);
			if (!StringUtils.isEmpty(getGroup(groupPosition).getOrderNum())) {
				groupViewHolder.orderNumber.setText(getGroup(groupPosition)
						.getOrderNum());
			}
			if(!StringUtils.isEmpty(getGroup(groupPosition).getType())){
				groupViewHolder.classify.setText(getGroup(groupPosition).getType());
			}
			if (!StringUtils.isEmpty(getGroup(groupPosition).getTime())) {
				groupViewHolder.time.setText(getGroup(groupPosition).getTime());
			}
			if (!StringUtils.isEmpty(getGroup(groupPosition).getPrice())) {
				groupViewHolder.price.setText(getGroup(groupPosition).getPrice());
			}
		}else if(adapterId==6){
			groupViewHolder.auctionShop.setVisibility(View.GONE);
			groupViewHolder.expandmark.setVisibility(View.GONE);
			if (!StringUtils.isEmpty(getGroup(groupPosition).getOrderNum())) {
				groupViewHolder.orderNumber.setText(getGroup(groupPosition)
						.getOrderNum());
			}
			if(!StringUtils.isEmpty(getGroup(groupPosition).getType())){
				groupViewHolder.classify.setText(getGroup(groupPosition).getType());
			}
			if (!StringUtils.isEmpty(getGroup(groupPosition).getTime())) {
				groupViewHolder.time.setText(getGroup(groupPosition).getTime());
			}
			if (!StringUtils.isEmpty(getGroup(groupPosition).getPrice())) {
				groupViewHolder.price.setText(getGroup(groupPosition).getPrice());
			}
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Returning false tells the list view that ids may change between data sets, which fits
		// the position-based ids above.
		return false;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// A child can be selected exactly when getChild finds a shop for it.
		Boolean isChildSelectable = false;
		if (getChild(groupPosition, childPosition) != null) {
			isChildSelectable = true;
		}
		return isChildSelectable;
	}
	
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return super.getChildType(groupPosition, childPosition);
	}
	
	@Override
	public int getGroupType(int groupPosition) {
		return super.getGroupType(groupPosition);
	}
	
	/**
	 * 向服务器发送请求，进行申请退款
	 * @param orderId
	 * @param groupPosition
	 */
	private void refund(int orderId,int groupPosition) {
		try {
		JSONObject params=new JSONObject();
	    //订单id
		params.put("id", orderId);
	    //给服务器传递secrettoken
		params.put("secrettoken", mApplication.mSharedPreferences.getString("secrettoken", null));
	    //用户id
		params.put("userId", mApplication.mSharedPreferences.getInt("userId", 0));
		String res=HttpUtils.getHttpString("https://api.orders.example/website/order/refund", params.toString());
		CommonUtils.L(TAG, "退款请求》》》》》》》》》》》》"+res);
		JSONObject obj=new JSONObject(res);
		Boolean success=obj.getBoolean("success");
		if(success){
			mHandler.sendEmptyMessage(4097);
		}else {
			reason=obj.getString("reason");
		    mHandler.sendEmptyMessage(3);
		}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(4098);
		}
	} 
	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
		
		CommonUtils.L(TAG, "点击expandList>>>>>>"+
				getGroup(groupPosition).getId());
	    if(noReadOrderList!=null&&noReadOrderList.size()!=0){
	    	for(int i=0;i<noReadOrderList.size();i++){
				if(getGroup(groupPosition).getId()==noReadOrderList.get(i).getId()){
					new readOrder().execute(getGroup(groupPosition).getId());
				}
			}
	    }
		if (getGroup(groupPosition).getShopCount() == 0) {
			CommonUtils.showToast(context, "暂无竞拍商家给您报价");
		}
	}
	/**
	 * Marks one order as read on the server. The order id is the task's first argument, and a
	 * successful reply is not acted on. Only a JSON failure reaches the user, as the
	 * connection-failure toast.
	 */
	private class readOrder extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected Void doInBackground(Integer... arg0) {
			try {
				JSONObject paramObj=new JSONObject();
				  //给服务器传递secrettoken
				paramObj.put("secrettoken", mApplication.mSharedPreferences.getString("secrettoken", null));
			    //用户id
				paramObj.put("userId", mApplication.mSharedPreferences.getInt("userId", 0));
				//订单Id
				paramObj.put("id", arg0[0]);
				String result=HttpUtils.getHttpString("https://api.orders.example/website/noreadorder/modify", paramObj.toString());
				CommonUtils.L(TAG, "上传已读订单id结果》》》》》》》》》》》》》"+result);
			    JSONObject object=new JSONObject(result);
			    Boolean success=object.getBoolean("success");
			    if(success){
			    	
			    }
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(4098);
			}
			return null;
		}
	}
	/**
	 * 异步加载支付宝配置信息
	 * 
	 */
	private class LoadAlipayConfigTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CommonUtils.showloadingDialog(context, "正在加载中...");
		}

		@Override
		protected Void doInBackground(String... arg0) {
			// 加载数据
			loadData();
			return null;
		}
	
		@Override
		protected void onPostExecute(Void result) {
			CommonUtils.hideLoadingDialog();
		}
	}
	/**
	 * 读取支付宝配置信息
	 * 
	 */
	private void loadData() {
		// The user id and token go to the server as a Gson-serialized QueryEntity.
		QueryEntity queryEntity=new QueryEntity(mApplication.mSharedPreferences.getInt("userId", 0), 
				mApplication.mSharedPreferences.getString("secrettoken", null));
		Gson gson=new Gson();
		String param=gson.toJson(queryEntity);
		String result=HttpUtils.getHttpString("https://api.orders.example/website/order/detail",param);
	    // 返回内容含有私钥，不写入日志
	    CommonUtils.L(TAG,"支付宝参数>>>>>>>>>>>>>>>>>>>>");
	    try {
	    	JSONObject object=new JSONObject(result);
	    	boolean success=object.getBoolean("success");
	    	// The "object" field holds a JSON string that is parsed again. Its four keys fill the
	    	// static PartnerConfig fields that the payment check above reads. Message 8194 is sent
	    	// only after all four are set. A false reply or a parse failure sends nothing, so no
	    	// payment starts and no toast appears.
	    	if(success){
	    		String obj=object.getString("object");
	    		JSONObject alipayConfig=new JSONObject(obj);
	    		PartnerConfig.PARTNER=alipayConfig.getString("partnerId");
	    		PartnerConfig.SELLER=alipayConfig.getString("sellerId");
	    		PartnerConfig.RSA_ALIPAY_PUBLIC=alipayConfig.getString("publicKey");
	    		PartnerConfig.RSA_PRIVATE=alipayConfig.getString("privateKey");
	    		mHandler.sendEmptyMessage(8194);
	    	}
	    } catch (JSONException e) {
	    	e.printStackTrace();
	    }
	}
}
