/*
 * Shows a list of video cards, each with a cover image, title and subtitle, followed by one blank
 * footer row. The item count is the data size plus one, and getItemViewType marks the last
 * position as the footer, so onCreateViewHolder builds either an inflated card or a fixed-height
 * empty view. Tapping a cover first checks the network. With no connection it shows a warning
 * toast; on Wi-Fi it opens the full-screen player at once; on any other connection it asks for
 * confirmation in a dialog first. The list can be swapped through setAdapterDatas.
 */
package com.zalsarel.android.mo.adatper;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.rest.DTOContentItem;
import com.zalsarel.android.mo.fragment.dialog.CommonDialog2;
import com.zalsarel.android.mo.repository.file.ImageLoaderManager;
import com.zalsarel.android.mo.util.NetWorkUtil;
import com.zalsarel.android.mo.util.StatisticsAnalizer;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.widget.jcvideo.JCFullScreenActivity;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.List;
import java.util.Map;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<DTOContentItem> datas;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    public VideoListAdapter(Context context, List<DTOContentItem> datas) {
        this.datas = datas;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer: with 3 items the count is 4, and position 3 is the footer.
        return datas.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer's position equals the data size, which is one past the last data index.
        if (position == datas.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders fail this check and are left unbound, so datas.get is never called with
        // the footer's index.
        if (holder instanceof VideoViewHolder) {
            final DTOContentItem data = datas.get(position);
            ((VideoViewHolder) holder).videoTitle.setText(data.getTitle());
            ((VideoViewHolder) holder).videoSubTitle.setText(data.getSubtitle());
            ImageLoaderManager.displayImage(data.getCoverImage(), ((VideoViewHolder) holder).videoFrame);
            ((VideoViewHolder) holder).videoFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a connection the method returns here, so neither playback nor the
                    // analytics event below happens.
                    if (!NetWorkUtil.isNetworkAvailable(context)) {
                        ToastUtil.showToast(context, R.string.warning_network_invalid);
                        return;
                    }
                    if (NetWorkUtil.isWifi(context)) {
                        JCFullScreenActivity.startActivity(context, data.getVideo(), JCVideoPlayerStandard.class, "");
                    } else {
                        // On a non-Wi-Fi connection, playback starts only from the dialog's yes
                        // button; the no button gets a null listener and does nothing else.
                        CommonDialog2 dialog = new CommonDialog2(context);
                        dialog.show();
                        dialog.setTitle(context.getString(R.string.video_warning));
                        dialog.setCancelable(true);
                        dialog.setPositiveBtn(context.getString(R.string.text_yes), Color.BLACK, 0, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                JCFullScreenActivity.startActivity(context, data.getVideo(), JCVideoPlayerStandard.class, "");
                            }
                        });
                        dialog.setNegativeBtn(context.getString(R.string.text_no), Color.BLACK, 0, null);


                    }
                    // Reached after both the Wi-Fi branch and the dialog branch, so the event is
                    // recorded once the dialog is shown, whether or not the user then confirms.
                    Map<String, String> title = StatisticsAnalizer.obtainMapParameter("title", data.getTitle());
                    StatisticsAnalizer.onEvent(context, 240104, title);
                }
            });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            holder = new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.f_video_list_item, parent, false));
        } else if (viewType == TYPE_FOOTER) {
            // The footer is a plain empty view whose height comes from a dimension resource,
            // leaving space after the last card.
            View footview = new View(context);
            footview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.dp_40)));
            holder = new FooterViewHolder(footview);
        }
        return holder;
    }

    //视频卡片的ViewHolder
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView videoFrame;
        TextView videoTitle;
        TextView videoSubTitle;

        public VideoViewHolder(View itemView) {
            super(itemView);
            videoFrame = (ImageView) itemView.findViewById(R.id.video_frame);
            videoTitle = (TextView) itemView.findViewById(R.id.video_title);
            videoSubTitle = (TextView) itemView.findViewById(R.id.video_subtitle);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Only replaces the list reference; the caller must notify the adapter for the change to be
     * drawn.
     */
    public void setAdapterDatas(List<DTOContentItem> datas) {
        this.datas = datas;
    }
}
