/*
 * Binds vote comments to rows showing avatar, name, time, like count and text. One shared click
 * listener serves two controls, and the tag each control gets in getView tells it what to act on.
 * The reply label carries the user name and fills the shared EditText with a reply prefix. The
 * like button carries the comment id and posts it to the server. On a successful reply the
 * listener writes the returned count into every comment with that id and refreshes the list.
 */
package com.telrino.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrino.entity.CommentInfo;
import com.telrino.utils.HttpErroToastUtil;
import com.telrino.utils.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calverex.htcc.R;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteReplyAdapter extends BaseAdapter {
	private Context mContext;
	private List<CommentInfo> commentInfos;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	/**
	 * The input field owned by the screen; a tap on a reply label overwrites its whole text.
	 */
	private EditText mEditText;

	public VoteReplyAdapter(Context context, List<CommentInfo> commentInfos,
			ImageLoader imageLoader, DisplayImageOptions options,
			EditText editText) {
		mContext = context;
		this.commentInfos = commentInfos;
		mImageLoader = imageLoader;
		mOptions = options;
		mEditText = editText;
	}

	@Override
	public int getCount() {
		return commentInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return commentInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_vote_reply,
					null);
			holder = new ViewHolder();
			holder.ivAvatar = (ImageView) view.findViewById(R.id.iv_reply_avatar);
			holder.tvName = (TextView) view.findViewById(R.id.tv_reply_name);
			holder.tvTime = (TextView) view.findViewById(R.id.tv_reply_time);
			holder.tvReply = (TextView) view.findViewById(R.id.tv_reply_action);
			holder.tvZanCount = (TextView) view.findViewById(R.id.tv_reply_zan_count);
			holder.tvContent = (TextView) view.findViewById(R.id.tv_reply_content);
			holder.btnZan = (Button) view.findViewById(R.id.btn_reply_zan);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		CommentInfo info = commentInfos.get(position);
		// The avatar is loaded with the display options given to the constructor.
		mImageLoader.displayImage(info.userImg, holder.ivAvatar, mOptions);
		holder.tvName.setText(info.userName);
		holder.tvTime.setText(info.time);
		// plus is a String, so setText shows it as text.
		holder.tvZanCount.setText(info.plus);
		holder.tvContent.setText(info.content);

		// Tags are set again on each bind so that a recycled row acts on the comment it now shows.
		holder.btnZan.setTag(info.id);
		holder.btnZan.setOnClickListener(clickListener);
		holder.tvReply.setTag(info.userName);
		holder.tvReply.setOnClickListener(clickListener);

		return view;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The case is chosen by the view's id, so only views with these two ids do anything;
			// any other view falls to default and is ignored.
			switch (v.getId()) {
			case R.id.tv_reply_action:
				String userName = (String) v.getTag();
				mEditText.setText("回复 " + userName + "：");
				break;
			case R.id.btn_reply_zan:
				String relativeUrl = "/submitcommentplus";
				String absUrl = HttpUtil.getTopicUrl(relativeUrl);
				// Final so the response callback can match the comment after the request returns.
				final String commentId = (String) v.getTag();
				RequestParams params = new RequestParams();
				params.put("commentid", commentId);
				HttpUtil.client.post(absUrl, params,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								try {
									if (HttpErroToastUtil.isCodeEqual10000(
											mContext, response)) {
										// Every comment with the same id is updated, not just the
										// first. Because commentInfos is the list the caller
										// passed in, the caller's list sees the new count too.
										for (int i = 0; i < commentInfos
												.size(); i++) {
											if (commentId.equals(commentInfos
													.get(i).id)) {
												// The new count is read from data.commentplus in the
												// response. If either key is missing, a
												// JSONException is printed and the list is not
												// refreshed.
												commentInfos
														.get(i).plus = response.getJSONObject("data")
														.getString("commentplus");
											}
										}

										notifyDataSetChanged();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode, Throwable e,
									JSONObject errorResponse) {
								super.onFailure(statusCode, e, errorResponse);
								// A failed request changes no data.
								HttpErroToastUtil.httpErrorFailed(mContext);
							}
						});
				break;
			default:
				break;
			}
		}
	};

	class ViewHolder {
		ImageView ivAvatar;
		TextView tvName, tvTime, tvReply, tvZanCount, tvContent;
		Button btnZan;
	}

}
