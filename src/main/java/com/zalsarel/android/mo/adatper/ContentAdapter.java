/*
 * Feeds content cards into a staggered grid with an optional header and footer. Each cover image
 * is half the usable screen wide, with a height from one of two ratios. Binding sets the title,
 * subtitle and cover and wires clicks to an optional listener, then sizes the cover using the
 * ratio cached for that position, so a rebound card keeps its shape. The first two items get fixed
 * ratios and later ones a random pick.
 */
package com.zalsarel.android.mo.adatper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.domain.dto.rest.DTOContentItem;
import com.zalsarel.android.mo.repository.file.ImageLoaderManager;
import com.zalsarel.android.mo.util.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter of content list
 */
public class ContentAdapter extends AbsStaggeredGridLayoutAdapter<DTOContentItem> {
    public interface OnItemClickLitener {
        void onItemClick(View view, int position, DTOContentItem data);
    }

    // 数据源
    private List<DTOContentItem> dataResource;
    private LayoutInflater inflater;
    // 监听器
    private OnItemClickLitener listener;
    // 上下文
    private Context context;
    /**
     * Maps each position to its chosen ratio; nothing here removes entries, so a position keeps
     * its first ratio even after setDataResource.
     */
    private HashMap<Integer, Float> indexMap = new HashMap<Integer, Float>();
    /**
     * Screen width minus three 8dp gaps, set in initData; each column gets half of it.
     */
    private int screenWidth;
    // 比例常量
    private static final float SIZE_SCALE_01 = (float) (640 / 480.0);
    private static final float SIZE_SCALE_02 = (float) (640 / 640.0);

    public void setListener(OnItemClickLitener listener) {
        this.listener = listener;
    }

    public ContentAdapter(Context context, List<DTOContentItem> dataResource) {
        super(dataResource);
        initData(context, dataResource);
    }

    public ContentAdapter(Context context, List<DTOContentItem> dataResource, View headerView) {
        super(dataResource, headerView);
        initData(context, dataResource);
    }

    public ContentAdapter(Context context, List<DTOContentItem> dataResource, View headerView, View footerView) {
        super(dataResource, headerView, footerView);
        initData(context, dataResource);
    }

    // 初始化数据
    private void initData(Context context, List<DTOContentItem> dataResource) {
        this.dataResource = dataResource;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.screenWidth = Utils.getScreenSize(context)[0] - Utils.dp2px(context, 8) * 3;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    public void setDataResource(List<DTOContentItem> listItems) {
        // Keeps its own reference and also hands the list to the base class through setList.
        this.dataResource = listItems;
        setList(listItems);
    }

    @Override
    protected void onBindItemView(RecyclerView.ViewHolder holder, final DTOContentItem item, final int position) {
        ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
        contentViewHolder.titleText.setText(item.getTitle());
        contentViewHolder.subTitleText.setText(item.getSubtitle());
        ImageLoaderManager.displayImage(item.getCoverImage(), contentViewHolder.frontCoverImage, 540);
        contentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // The position captured at bind time is passed along with the item.
                    listener.onItemClick(v, position, item);
                }
            }
        });
        resizeItemView(contentViewHolder.frontCoverImage, getScaleType(position));
    }

    private float getScaleType(int position) {
        float type = SIZE_SCALE_01;
        // Positions count the header, so with a header the two fixed items sit at 1 and 2 instead
        // of 0 and 1.
        if (!indexMap.containsKey(position)) {

            // 有头则判断位置会向后移
            if (hasHeader()) {
                // 固定前两项的比例
                if (position == 1) {
                    type = SIZE_SCALE_01;
                } else if (position == 2) {
                    type = SIZE_SCALE_02;
                } else {
                    // 随机放大缩小
                    if (Utils.getRandomInt() % 2 == 0) {
                        type = SIZE_SCALE_01;
                    } else {
                        type = SIZE_SCALE_02;
                    }
                }
            }
            // 没头
            else {
                // 固定前两项的比例
                if (position == 0) {
                    type = SIZE_SCALE_01;
                } else if (position == 1) {
                    type = SIZE_SCALE_02;
                } else {
                    // 随机放大缩小
                    if (Utils.getRandomInt() % 2 == 0) {
                        type = SIZE_SCALE_01;
                    } else {
                        type = SIZE_SCALE_02;
                    }
                }
            }
            indexMap.put(position, type);
        }
        return indexMap.get(position);
    }

    // 重新计算ItemView的宽高
    private void resizeItemView(ImageView frontCoverImage, float type) {
        // The cover's parent must be a LinearLayout for this cast to succeed.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) frontCoverImage.getLayoutParams();
        layoutParams.width = screenWidth / 2;
        // Height is width divided by the ratio, minus 8dp. With 1008 px usable width and 8dp = 24
        // px, the width is 504, so the wider ratio gives 378 − 24 = 354 px and the square one 504
        // − 24 = 480 px.
        layoutParams.height = (int) (layoutParams.width / type) - Utils.dp2px(context, 8);
        frontCoverImage.setLayoutParams(layoutParams);
    }

    @Override
    protected void onBindFooterView(View footerView) {

    }

    @Override
    protected void onBindHeaderView(View headerView) {

    }

    @Override
    public RecyclerView.ViewHolder onCreateHolder(ViewGroup viewgroup, int i) {
        // Inflates against the parent without attaching, so the layout's own params apply; the
        // holder is also given this adapter.
        return new ContentViewHolder(this, inflater.inflate(R.layout.content_listitem, viewgroup, false));
    }

}
