/*
 * Binds each campaign record to a list row showing title, time, content, share, comment and like
 * counts, company, and either one image or a grid of images. Rows are recycled through a
 * ViewHolder kept in the view's tag, so every bind resets visibility, icons and listeners before
 * applying the current record. A like tap changes the record and the row at once, then sends the
 * matching server call on an AsyncTask. listData is shared with the activity, so these changes
 * also reach the extras it passes when a row is opened.
 */
package com.ralleno.photograph.control.campaign;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ralleno.photograph.R;
import com.ralleno.photograph.common.utils.CommonUtils;
import com.ralleno.photograph.common.utils.HttpUtils;
import com.ralleno.photograph.common.utils.ImageUtils;
import com.ralleno.photograph.common.utils.NetWorkUtils;
import com.ralleno.photograph.common.utils.StringUtils;
import com.ralleno.photograph.common.widgets.AbGridView;
import com.ralleno.photograph.control.model.CampaignListItemData;
import com.ralleno.photograph.control.model.QueryIdEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignListAdapter extends BaseAdapter {
	private final String TAG = CampaignListAdapter.class.getSimpleName();
	/**
	 * Shared with the activity, which reads isAgreen and agreenum from these same items for its
	 * detail extras.
	 */
	List<CampaignListItemData> listData;
	Context context;
	/**
	 * Passed on to CommonUtils.showShare when a row's share area is tapped.
	 */
	Handler mHandler;

	public CampaignListAdapter(List<CampaignListItemData> listData,
			Context context, Handler mHandler) {
		this.listData = listData;
		this.context = context;
		this.mHandler = mHandler;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged afterwards, as the
	 * activity does.
	 */
	public void initData(List<CampaignListItemData> listData) {
		this.listData = listData;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just row positions; nothing here relies on stable ids.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final int pos = position;
		// Views are looked up only when a row is first inflated; recycled rows reuse the cached
		// holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.campaign_listview_item, null);

			holder.agreeIV = (ImageView) convertView
					.findViewById(R.id.campaign_listview_agree_image);
			holder.singleIV = (ImageView) convertView
					.findViewById(R.id.campaign_listview_imageview);
			holder.title = (TextView) convertView
					.findViewById(R.id.campaign_listview_title);
			holder.time = (TextView) convertView
					.findViewById(R.id.campaign_listview_time);
			holder.content = (TextView) convertView
					.findViewById(R.id.campaign_listview_content);
			holder.gridview = (AbGridView) convertView
					.findViewById(R.id.campaign_listview_gridview);

			holder.share = (TextView) convertView
					.findViewById(R.id.campaign_listview_share);
			holder.comment = (TextView) convertView
					.findViewById(R.id.campaign_listview_comment);
			holder.agree = (TextView) convertView
					.findViewById(R.id.campaign_listview_agree);

			holder.shareLayout = (LinearLayout) convertView
					.findViewById(R.id.campaign_listview_share_layout);
			holder.commentLayout = (LinearLayout) convertView
					.findViewById(R.id.campaign_listview_comment_layout);
			holder.zanLayout = (LinearLayout) convertView
					.findViewById(R.id.campaign_listview_agree_layout);

			holder.company = (TextView) convertView
					.findViewById(R.id.campaign_listview_author);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Grows the like icon from half size to 1.2 times over 500 ms. It is created per bind so
		// each row's listener plays its own instance.
		final Animation scaleAnimation = new ScaleAnimation(0.5f, 1.2f, 0.5f,
				1.2f);
		scaleAnimation.setDuration(500);

		holder.title.setText(listData.get(position).getName());
		holder.time.setText(listData.get(position).getCreateTime());
		holder.content.setText(listData.get(position).getContent());

		// A zero count shows the label instead of a number: shareNum 3 displays "3", and 0
		// displays "分享".
		if (listData.get(position).getShareNum() != 0) {
			holder.share.setText(listData.get(position).getShareNum() + "");
		} else {
			holder.share.setText("分享");
		}

		if (listData.get(position).getCommentNum() != 0) {
			holder.comment.setText(listData.get(position).getCommentNum() + "");
		} else {
			holder.comment.setText("评论");
		}

		// 复用的行先复原，再按本条数据设置
		holder.company.setText(null);
		if (!StringUtils.isBlank(listData.get(position).getCompany())) {
			holder.company.setText(listData.get(position).getCompany());
		}

		// Reset first because a recycled row may still show the pressed icon. The pressed icon is
		// used only when the count is nonzero and isAgreen is 1.
		holder.agreeIV.setImageResource(R.drawable.album_icon_agree_normal);
		if (listData.get(position).getAgreenNum() != 0) {
			if (listData.get(position).getIsAgreen() == 1) {
				holder.agreeIV.setImageResource(R.drawable.album_icon_agree_press);
			}
			holder.agree.setText(listData.get(position).getAgreenNum() + "");
		} else {
			holder.agree.setText("赞");
		}

		/**
		 * 分享
		 */
		holder.shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pos is captured for this bind. The listeners are set again on every bind, so a
				// recycled row never acts on the item it showed before.
				if (NetWorkUtils.isNetworkAvailable(context)) {
					CommonUtils.showShare(context, mHandler, listData.get(pos)
							.getContent());
				} else {
					CommonUtils.showToast(context, "网络故障，请先检查网络连接");
				}
			}
		});

		/**
		 * 评论
		 */
		holder.commentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetWorkUtils.isNetworkAvailable(context)) {
					// Sends the same extras as the activity's row tap, so both entry points open
					// the detail screen alike.
					context.startActivity(new Intent(context,
							CampaignDetailActivity.class)
							.putExtra("createtime",
									listData.get(pos).getCreateTime())
							.putExtra("activityId", listData.get(pos).getId())
							.putExtra("name", listData.get(pos).getName())
							.putExtra("isAgree", listData.get(pos).getIsAgreen())
							.putExtra("images", listData.get(pos).getImages())
							.putExtra("content", listData.get(pos).getContent())
							.putExtra("agreenum",
									listData.get(pos).getAgreenNum())
							.putExtra("company", listData.get(pos).getCompany()));
				} else {
					CommonUtils.showToast(context, "网络故障，请先检查网络连接");
				}
			}
		});

		/**
		 * 赞/取消赞
		 */
		holder.zanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetWorkUtils.isNetworkAvailable(context)) {
					holder.agreeIV.startAnimation(scaleAnimation);
					// The text is built from the count before it is stored, so the two steps must
					// keep this order or the change would be applied twice. For example, count 5
					// and not liked: isAgreen becomes 1, the text shows "6", 6 is stored, and the
					// pressed icon is set.
					if (listData.get(pos).getIsAgreen() == 1) {
						listData.get(pos).setIsAgreen(0);
						new CancelAgreeDataTask().execute(pos);
						holder.agree.setText(listData.get(pos).getAgreenNum()
								- 1 + "");
						listData.get(pos)
								.setAgreenNum(
										listData.get(pos).getAgreenNum() - 1);
						holder.agreeIV
								.setImageResource(R.drawable.album_icon_agree_normal);
						CommonUtils.showToast(context, "取消赞");
					} else {
						listData.get(pos).setIsAgreen(1);
						new AddAgreeDataTask().execute(pos);
						holder.agree.setText(listData.get(pos).getAgreenNum()
								+ 1 + "");
						listData.get(pos)
								.setAgreenNum(
										listData.get(pos).getAgreenNum() + 1);
						holder.agreeIV
								.setImageResource(R.drawable.album_icon_agree_press);
						CommonUtils.showToast(context, "赞+1");
					}
				} else {
					CommonUtils.showToast(context, "网络故障，请先检查网络连接");
				}
			}
		});

		// Both image views are hidden first; a record with blank images leaves them hidden.
		holder.gridview.setVisibility(View.GONE);
		holder.singleIV.setVisibility(View.GONE);
		if (!StringUtils.isBlank(listData.get(pos).getImages())) {
			// A '|' means several images, shown in the grid from the imageList built during
			// loading. Otherwise one image loads from getOldWholeUrl.
			if (listData.get(pos).getImages().contains("|")) {
				holder.gridview.setVisibility(View.VISIBLE);
				holder.singleIV.setVisibility(View.GONE);
				holder.gridview.setAdapter(new MyGridImageAdapter(listData
						.get(position).getImageList(), context));
			} else {
				holder.gridview.setVisibility(View.GONE);
				holder.singleIV.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						ImageUtils.getOldWholeUrl(listData.get(position)
								.getImages()), holder.singleIV,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								// On failure, the load is tried once more into the same view using
								// the getWholeUrl form; this second load has no listener, so there
								// is no further retry.
								ImageLoader.getInstance().displayImage(
										ImageUtils.getWholeUrl(listData.get(
												position).getImages()),
										(ImageView) view);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}

						});
			}
		}

		// The single image opens the large view at index 0; the grid below opens it at the tapped
		// cell.
		holder.singleIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetWorkUtils.isNetworkAvailable(context)) {
					context.startActivity(new Intent(context,
							LargeImageActivity.class)
							.putExtra("position", 0)
							.putExtra("images", listData.get(pos).getImages())
							.putExtra("oldImage", 1));
				} else {
					CommonUtils.showToast(context, "网络故障，请先检查网络连接");
				}
			}
		});

		holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This position is the grid cell index and shadows the row's; pos still selects
				// the campaign.
				if (NetWorkUtils.isNetworkAvailable(context)) {
					context.startActivity(new Intent(context,
							LargeImageActivity.class)
							.putExtra("position", position)
							.putExtra("images", listData.get(pos).getImages())
							.putExtra("oldImage", 1));
				} else {
					CommonUtils.showToast(context, "网络故障，请先检查网络连接");
				}
			}
		});

		return convertView;
	}

	/**
	 * 列表页赞加1
	 */
	private void AddAgree(int positon) {
		// Runs on the AsyncTask worker thread. It reads the user id (default 0) and token (default
		// null) from the "Photograph" preferences, along with the campaign id at that position.
		// The reply is logged and parsed only for its success flag. The row was already updated on
		// click and is not changed by the reply.
		QueryIdEntity entity = new QueryIdEntity(context.getSharedPreferences(
				"Photograph", Context.MODE_PRIVATE).getInt("userId", 0),
				context.getSharedPreferences("Photograph",
						Context.MODE_PRIVATE).getString("secrettoken", null),
				listData.get(positon).getId());
		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString(
				"https://api.photo-album.example/website/activity/agree", params);
		CommonUtils.L(TAG, result);
		try {
			new JSONObject(result).getBoolean("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 列表页赞减1
	 */
	private void CancelAgree(int positon) {
		// Mirrors AddAgree against the cancel endpoint. The campaign id is read when the task
		// runs, not when it was queued.
		QueryIdEntity entity = new QueryIdEntity(context.getSharedPreferences(
				"Photograph", Context.MODE_PRIVATE).getInt("userId", 0),
				context.getSharedPreferences("Photograph",
						Context.MODE_PRIVATE).getString("secrettoken", null),
				listData.get(positon).getId());
		Gson gson = new Gson();
		String params = gson.toJson(entity);
		String result = HttpUtils.getHttpString(
				"https://api.photo-album.example/website/activityagree/cancel",
				params);
		CommonUtils.L(TAG, result);
		try {
			new JSONObject(result).getBoolean("success");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the row position to CancelAgree off the main thread; onPostExecute does nothing, so
	 * the UI is left as the click set it.
	 */
	private class CancelAgreeDataTask extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			CancelAgree(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/**
	 * Same as CancelAgreeDataTask but calls AddAgree.
	 */
	private class AddAgreeDataTask extends AsyncTask<Integer, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Integer... params) {
			AddAgree(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/**
	 * Holds one row's child views so getView looks them up only once per inflated row.
	 */
	class ViewHolder {
		ImageView agreeIV, singleIV;
		TextView title, time, content, share, comment, agree, company;
		AbGridView gridview;
		LinearLayout shareLayout, commentLayout, zanLayout;
	}

}
