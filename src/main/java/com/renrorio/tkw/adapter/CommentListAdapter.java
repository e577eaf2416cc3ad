/*
 * Binds Comment objects to rows showing avatar, commenter name, time and text. getView reuses row
 * views through a ViewHolder tag and then fills every field from the comment at that position.
 * Avatar and time fall back to a placeholder image and a blank text when their value is null or
 * empty.
 */
package com.renrorio.tkw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.afinal.FinalBitmap;
import com.renrorio.tkw.R;
import com.renrorio.tkw.beans.Comment;
import com.renrorio.tkw.utils.StringUtil;

import java.util.List;

/**
 * 评论列表的适配器：头像、评论人、时间、内容
 */
public class CommentListAdapter extends BaseAdapter {

	private List<Comment> commentList;
	private Context mContext;

	public CommentListAdapter(Context context, List<Comment> commentList) {
		this.mContext = context;
		this.commentList = commentList;
	}

	public int getCount() {
		// A null list is treated as zero rows.
		return commentList == null ? 0 : commentList.size();
	}

	public Object getItem(int position) {
		return commentList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		// Only a brand-new row inflates the layout and looks up its four views; a reused row gets
		// them back from its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.comment_list_item, null);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.comment_item_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.comment_item_name);
			viewHolder.time = (TextView) convertView.findViewById(R.id.comment_item_time);
			viewHolder.content = (TextView) convertView.findViewById(R.id.comment_item_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Comment comment = commentList.get(position);
		String icon = comment.getIcon();
		// Only a non-null, non-empty address is handed to FinalBitmap with the image view.
		// Otherwise the nopicture drawable is set. Both branches write the image, so a reused row
		// never keeps the previous comment's avatar.
		if (icon != null && !"".equals(icon)) {
			FinalBitmap fb = FinalBitmap.create(mContext);
			fb.display(viewHolder.icon, icon);
		} else {
			viewHolder.icon.setImageResource(R.drawable.nopicture);
		}
		viewHolder.name.setText(comment.getMember_name());
		viewHolder.content.setText(comment.getContent());
		String time = comment.getCreate_time();
		// An empty time clears the text so a reused row does not show the prior comment's time. A
		// non-empty value is passed through StringUtil.pareData before display.
		if (time != null && !"".equals(time)) {
			viewHolder.time.setText(StringUtil.pareData(time));
		} else {
			viewHolder.time.setText("");
		}
		return convertView;
	}

	class ViewHolder {
		private ImageView icon;
		private TextView name;
		private TextView time;
		private TextView content;
	}
}
