/*
 * Shows a two-column staggered grid of content items for one ContentType, optionally topped by a
 * header of series entries, and pages more items from RestApi for KNOWLEDGE and RECIPE. Items come
 * either from setDataSource before the view exists or from the server: prepareDataAsync chooses,
 * retrievePagingContents or retrieveContentHomepageData fetch, and onDataPrepared replaces or
 * extends hotItems and notifies the adapter. mPageNumber is shared paging state: it holds the next
 * page to request, pull-to-refresh resets it to 1, and an empty page sets it to
 * PAGE_NUMBER_NO_MORE_DATA. Pull-to-refresh and load-more both go through onReloadClicked, so the
 * type decides what each gesture fetches.
 */
package com.zalsarel.android.mo.module.content;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalsarel.android.mo.DetailDocumentActivity;
import com.zalsarel.android.mo.R;
import com.zalsarel.android.mo.adatper.ContentAdapter;
import com.zalsarel.android.mo.domain.dto.ContentType;
import com.zalsarel.android.mo.domain.dto.rest.DTOContentHomepage;
import com.zalsarel.android.mo.domain.dto.rest.DTOContentItem;
import com.zalsarel.android.mo.domain.dto.rest.DTOContentSummary;
import com.zalsarel.android.mo.domain.dto.rest.DTODocument;
import com.zalsarel.android.mo.domain.dto.rest.DTOPagingContent;
import com.zalsarel.android.mo.fragment.BaseLoadingFragment;
import com.zalsarel.android.mo.net.api.RequestCallback;
import com.zalsarel.android.mo.net.api.RestApi;
import com.zalsarel.android.mo.util.CollectionUtil;
import com.zalsarel.android.mo.util.IntentUtil;
import com.zalsarel.android.mo.util.StatisticsAnalizer;
import com.zalsarel.android.mo.util.TextUtil;
import com.zalsarel.android.mo.util.ToastUtil;
import com.zalsarel.android.mo.util.Trace;
import com.zalsarel.android.mo.widget.ContentHeaderView;
import com.zalsarel.android.mo.widget.DividerGridItemDecoration;
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as both the adapter's click listener and the BGARefreshLayout delegate, so grid taps and
 * refresh gestures are handled in this class.
 */
public class ContentListFragment extends BaseLoadingFragment implements ContentAdapter.OnItemClickLitener, BGARefreshLayout.BGARefreshLayoutDelegate{

    ////////////////////////////////////////
    //  common variables
    ////////////////////////////////////////
    public static final String PARAM_CONTENT_TYPE = "param_content_type";
    public static final String PARAM_DTO_CATEGORY = "param_dto_category";


    ////////////////////////////////////////
    //  basic variables for lifecycle
    ////////////////////////////////////////
    private static final int DATA_COUNT_PER_PAGE = 10;
    /**
     * Sentinel stored in mPageNumber after an empty page; prepareDataAsync and load-more both
     * check it before making another request.
     */
    private static final int PAGE_NUMBER_NO_MORE_DATA = -1;
    private ContentType mType;
    private DTOContentSummary.DTOContentCategory mPageCategory;

    private List<DTOContentHomepage.DTOContentSeries> topics = new ArrayList<DTOContentHomepage.DTOContentSeries>();
    private List<DTOContentItem> hotItems = new ArrayList<DTOContentItem>();
    /**
     * Number of the next page to request, starting at 1; a value above 1 when a response arrives
     * means that page is appended rather than replacing the list.
     */
    private int mPageNumber = 1;
    /**
     * Whether the load-more footer and gesture are active; set for paging types in newInstance and
     * on refresh, and cleared by updateNoMoreDataViewStatus.
     */
    private boolean isLoadMoreEnabled;

    ////////////////////////////////////////
    //  widgets
    ///////////////////////////////////////
    private BGARefreshLayout mRefreshLayout;
    private ContentAdapter mAdapter;

    /**
     * Type and category go straight into fields rather than an arguments Bundle, so they live only
     * on this instance; load-more starts enabled only for KNOWLEDGE and RECIPE.
     */
    public static ContentListFragment newInstance(ContentType type, DTOContentSummary.DTOContentCategory category) {
        ContentListFragment fragment = new ContentListFragment();
        fragment.mType = type;
        fragment.mPageCategory = category;
        fragment.isLoadMoreEnabled = type == ContentType.KNOWLEDGE || type == ContentType.RECIPE;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built on the current hotItems list, so items handed to setDataSource
        // before this point can be shown without a fetch.
        mAdapter = new ContentAdapter(getContext(), hotItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_ducoment_list, null);
        setUpRecyclerView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only once the view tree exists, because both branches of prepareDataAsync
        // touch the adapter or the loading views.
        prepareDataAsync();
    }
    private void setUpRecyclerView(View view) {
        mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.rl_recyclerview_refresh);
        mRefreshLayout.setDelegate(this);
        //recyclerview
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        mRecyclerView.setHasFixedSize(true);
        // Two columns laid out vertically; with GAP_HANDLING_NONE the manager does not close gaps
        // on its own, which is why the scroll listener below recomputes span assignments.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mRecyclerView.setLayoutManager(layoutManager);
        //添加分割线
        mRecyclerView.addItemDecoration(new DividerGridItemDecoration(getContext()));
        //去掉默认的padding
        mRecyclerView.setPadding( 0, 0, 0, 0);
        // Invalidate span assignments whenever the scroll state changes
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                layoutManager.invalidateSpanAssignments();
            }
        });


        //添加头部
        if (CollectionUtil.isValidate(topics)) {
            mAdapter.setHeaderView(createHeaderViewForSeries(topics));
        }

        //添加刷新视图
        boolean isLoadMore = (mType == ContentType.KNOWLEDGE || mType == ContentType.RECIPE) ?
                true : false;

        // The holder is told whether this type supports loading more, while the next call shows
        // the footer from the current flag, which may already have been cleared.
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(getActivity(), isLoadMore));
        mRefreshLayout.setIsShowLoadingMoreView(isLoadMoreEnabled);
        //recyclerview
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());//设置Item增加、移除动画
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setListener(this);
    }


    /**
     * Stacks one ContentHeaderView per series vertically and, for RECOMMEND only, appends the
     * recommend label layout beneath them.
     */
    private View createHeaderViewForSeries(final List<DTOContentHomepage.DTOContentSeries> topics) {
        final LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        if (CollectionUtil.isValidate(topics)) {
            for (DTOContentHomepage.DTOContentSeries topic : topics) {
                addSerieItemView(linearLayout, topic);
            }
        }
        //extra- label header for recommend
        if (mType == ContentType.RECOMMEND) {
            LayoutInflater.from(getContext()).inflate(R.layout.component_content_recommand_label, linearLayout);
        }
        return linearLayout;
    }

    /**
     * Each header row is bound to its own series and opens that series' list when tapped.
     */
    private void addSerieItemView(final LinearLayout linearLayout, final DTOContentHomepage.DTOContentSeries topic) {
        final ContentHeaderView topicItemView = new ContentHeaderView(getContext());
        topicItemView.bindData(mType, topic);
        topicItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSerieListScreen(topic);
            }
        });
        linearLayout.addView(topicItemView);
    }

    /**
     * The series travels as a Serializable under PARAM_SERIES_DTO, which ContentSerieListActivity
     * requires, and a statistics event is then logged with the series name as title.
     */
    private void launchSerieListScreen(final DTOContentHomepage.DTOContentSeries topic) {
        Bundle args = new Bundle();
        args.putSerializable(ContentSerieListActivity.PARAM_SERIES_DTO, topic);
        IntentUtil.launch(getHostActivity(), ContentSerieListActivity.class, args);
        //for statistics
        Map<String, String> title = StatisticsAnalizer.obtainMapParameter("title", topic.getName());
        StatisticsAnalizer.onEvent(getActivity(), 240005, title);
    }

    private void prepareDataAsync() {
        // A network fetch happens only for a paging type on first view creation with no items yet
        // and pages left; otherwise the items already held, for example those from setDataSource,
        // are pushed into the adapter as an insertion after its current rows.
        if (!CollectionUtil.isValidate(hotItems)
                && isViewFirstCreated()
                && (mType == ContentType.KNOWLEDGE || mType == ContentType.RECIPE)
                && mPageNumber != PAGE_NUMBER_NO_MORE_DATA) {
            //retrieve content from server
            showLoadingView();
            retrievePagingContents();
        } else {
            int positionStart = mAdapter.getItemCount();
            mAdapter.setDataResource(hotItems);
            mAdapter.notifyItemRangeInserted(positionStart, hotItems.size());
        }
    }

    private void retrievePagingContents() {
        // Without a category a null id is sent.
        String categoryId = mPageCategory == null ? null : mPageCategory.getId();
        RestApi.get().retrievePagingContents(mType, categoryId, mPageNumber, DATA_COUNT_PER_PAGE,
                new RequestCallback<DTOPagingContent>() {
                    @Override
                    public void onSuccess(Object tag, DTOPagingContent response) {
                        //stop refresh view
                        endPtrViewStatus();
                        //dismiss page-loading view
                        dismissLoadingView();
                        //prepare new page data
                        List<DTOContentItem> items = response.getItems();
                        // An empty page sets the sentinel so no later load-more request is made.
                        if (!CollectionUtil.isValidate(items)) {
                            mPageNumber = PAGE_NUMBER_NO_MORE_DATA;
                            updateNoMoreDataViewStatus();
                        } else {
                            Trace.i("Fetched items count: " + items.size());
                            // The counter still holds the requested page here: page 1 replaces the
                            // list and any later page is appended. For example, a refresh gets 10
                            // items on page 1, the list is replaced and the counter becomes 2; a
                            // load-more then gets 4 items, they are appended, the counter becomes
                            // 3 and, as 4 is below DATA_COUNT_PER_PAGE, load-more is turned off.
                            boolean isNewPage = mPageNumber > 1;
                            onDataPrepared(items, isNewPage);
                            mPageNumber++;
                            if (items.size() < DATA_COUNT_PER_PAGE) {
                                updateNoMoreDataViewStatus();
                            }
                        }
                    }

                    @Override
                    public void onResponseError(int errorCode, String message) {
                        endPtrViewStatus();
                        // The refresh indicators are stopped first so the layout is not left
                        // spinning behind the error view.
                        showGlobalErrorView(message);
                    }
                });
    }

    private void updateNoMoreDataViewStatus() {
        // The toast shows after paging past the first page or while the fragment is visible to the
        // user; after an empty page mPageNumber is the sentinel, so only visibility counts then.
        if (mPageNumber > 1 || getUserVisibleHint()) {
            ToastUtil.showToast(getActivity(), R.string.message_load_all_data);
        }
        //update view status
        isLoadMoreEnabled = false;
        mRefreshLayout.setIsShowLoadingMoreView(isLoadMoreEnabled);
    }

    private void retrieveContentHomepageData() {
        RestApi.get().retrieveContentHomepageData(new RequestCallback<DTOContentHomepage>() {
            @Override
            public void onSuccess(Object tag, DTOContentHomepage response) {
                endPtrViewStatus();
                // Homepage hot items always replace the current list, since these types do not
                // page.
                onDataPrepared(response.getHotItems(), false);
            }

            @Override
            public void onResponseError(int errorCode, String message) {
                endPtrViewStatus();
            }
        });
    }

    /**
     * With isNewPage the items are appended and only the new range is announced; otherwise
     * hotItems becomes the given list itself and every row is redrawn. positionStart is read
     * before setDataResource so it marks where appended rows begin.
     */
    private void onDataPrepared(List<DTOContentItem> items, boolean isNewPage) {
        if (isNewPage) {
            hotItems.addAll(items);
        } else {
            hotItems = items;
        }
        int positionStart = mAdapter.getItemCount();
        mAdapter.setDataResource(hotItems);
        if (isNewPage) {
            mAdapter.notifyItemRangeInserted(positionStart, items.size());
        } else {
            // A first page replaces the rows shown.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Both indicators are stopped together because one fetch serves both pull-to-refresh and
     * load-more, and the callback cannot tell which started it.
     */
    private void endPtrViewStatus() {
        mRefreshLayout.endRefreshing();
        mRefreshLayout.endLoadingMore();
    }

    /**
     * Paging types refetch the current mPageNumber. COURSE only ends the refresh views. RECOMMEND or a null type
     * reloads the homepage hot items.
     */
    @Override
    public void onReloadClicked(View v) {
        super.onReloadClicked(v);
        if (mType == ContentType.KNOWLEDGE || mType == ContentType.RECIPE) {
            retrievePagingContents();
        } else if (mType == ContentType.COURSE) {
            endPtrViewStatus();
        } else if (mType == ContentType.RECOMMEND || mType == null) {
            retrieveContentHomepageData();
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Back at page 1 the next paging response replaces the list, and re-enabling load-more for
        // paging types undoes an earlier end of data before the reload fetches again.
        mPageNumber = 1;
        isLoadMoreEnabled = (mType == ContentType.KNOWLEDGE || mType == ContentType.RECIPE);
        mRefreshLayout.setIsShowLoadingMoreView(isLoadMoreEnabled);
        onReloadClicked(null);
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        boolean result = true;
        // Returning false tells BGARefreshLayout that no load is starting when paging is off or
        // exhausted; otherwise the reload path fetches the page in mPageNumber.
        if (!isLoadMoreEnabled || mPageNumber == PAGE_NUMBER_NO_MORE_DATA) {
            result = false;
        } else {
            onReloadClicked(null);
        }
        return result;
    }

    @Override
    public void onItemClick(View view, int position, DTOContentItem item) {
        String docId = item.getId();
        // The detail screen opens only for an item with a valid id, yet the statistics event below
        // is still sent.
        if (TextUtil.isValidate(docId)) {
            Intent intent = new Intent(getActivity(), DetailDocumentActivity.class);
            intent.putExtra("parameter_id", docId);
            // The type is matched by enum constant name, so an item type without a same-named
            // DTODocument.DocumentType constant makes valueOf throw IllegalArgumentException.
            DTODocument.DocumentType documentType = DTODocument.DocumentType.valueOf(item.getType().name());
            intent.putExtra("parameter_type", documentType);
            startActivity(intent);
        }
        //for statistics
        Map<String, String> title = StatisticsAnalizer.obtainMapParameter("title", item.getTitle());
        // Statistics are skipped for a null mType, since switching on a null enum throws NullPointerException.
        if (mType == null) return;
        // Only RECOMMEND, RECIPE and KNOWLEDGE send an event; other types fall to the empty
        // default.
        switch (mType) {
            case RECOMMEND:
                StatisticsAnalizer.onEvent(getActivity(), 240101, title);
                break;
            case RECIPE:
                StatisticsAnalizer.onEvent(getActivity(), 240202, title);
                break;
            case KNOWLEDGE:
                StatisticsAnalizer.onEvent(getActivity(), 240203, title);
                break;
            default:
        }
    }

    /**
     * Swaps both list references without notifying the adapter, so call it before the view is
     * created: the header then uses topics and prepareDataAsync shows hotItems. Non-empty hotItems
     * count as page 1 already loaded, moving mPageNumber from 1 to 2 so the first load-more asks
     * for page 2.
     */
    public void setDataSource(List<DTOContentHomepage.DTOContentSeries> topics, List<DTOContentItem> hotItems) {
        this.topics = topics;
        this.hotItems = hotItems;
        if (CollectionUtil.isValidate(hotItems)) {
            mPageNumber++;
        }
    }

    /**
     * Returns the category given to newInstance, which may be null.
     */
    public DTOContentSummary.DTOContentCategory getCategory() {
        return this.mPageCategory;

    }


}
