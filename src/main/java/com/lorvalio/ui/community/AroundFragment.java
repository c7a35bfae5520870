/*
 * Builds the nearby-courtyards tab: a pull-to-refresh list of posts whose header holds a fixed map
 * preview, a horizontal strip of courtyards and up to four featured pictures. refreshData asks the
 * server for the courtyards around the current location and stores them in entriesById, then runs
 * an AMap POI search. showPoiResults merges both into results, draws a marker for each entry and
 * fills the strip. Alongside this, loadEntries loads the first page of posts into pagingModel, and
 * loadMoreData appends later pages using lastEntryId as a cursor. Each request assigns its handler
 * to the shared httpClient field, and results is the list the map and list screens receive.
 */
package com.lorvalio.ui.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.lorvalio.LorvalioApplication;
import com.lorvalio.R;
import com.lorvalio.ui.adapter.BloggerPostAdapter;
import com.lorvalio.ui.adapter.HorizontalEntryAdapter;
import com.lorvalio.ui.base.BaseFragment;
import com.lorvalio.ui.base.VillageEntry;
import com.lorvalio.ui.model.CommunityDataStore;
import com.lorvalio.ui.utils.ApiRequests;
import com.lorvalio.ui.widget.BmbListView;
import com.lorvalio.ui.widget.HorizontalListNoScollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AroundFragment extends BaseFragment implements View.OnClickListener, PoiSearch.OnPoiSearchListener {

    /**
     * POI search page. searchPois resets it to 0, and only that first page is ever requested.
     */
    private int pageIndex = 0;
    private View emptyView;
    private View topView;
    private MapView mapView;
    private RelativeLayout reloadLayout;
    private RelativeLayout mapLayout;

    /**
     * Filled by loadTopContent in note order, so index i matches featured picture i in
     * openCourtyardDetail.
     */
    ArrayList<VillageEntry> topEntries = new ArrayList<VillageEntry>();

    /**
     * Server courtyards keyed by courtyard uid. showPoiResults matches these keys against POI ids
     * and removes each match.
     */
    Map<String, VillageEntry> entriesById = new HashMap<String, VillageEntry>();

    private AMap aMap;
    LatLng center;
    private UiSettings uiSettings;

    private PoiSearch.Query query;
    private PoiSearch poiSearch;

    private HorizontalListNoScollView horizontalList;
    private HorizontalEntryAdapter horizontalAdapter;


    private RefreshReceiver refreshReceiver;
    private OpenListReceiver openListReceiver;
    /**
     * Merged courtyards sent to AroundActivity and AroundListActivity; null until the first POI
     * callback reaches showPoiResults.
     */
    ArrayList<VillageEntry> results;

    /**
     * Entry id of the last post loaded, sent as the paging cursor.
     */
    String lastEntryId;
    ImageLoader imageLoader;

    CommunityDataStore pagingModel = new CommunityDataStore();
    BloggerPostAdapter listAdapter;
    private TextView viewListButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list adapter is built over pagingModel's list; the loaders change pagingModel and
        // then call notifyDataSetChanged.
        View view = (View) inflater.inflate(R.layout.fragment_around, container, false);
        bmbListView = (BmbListView) view.findViewById(R.id.mylist);
        imageLoader = LorvalioApplication.getApplication().getImageLoder();
        listAdapter = new BloggerPostAdapter(getActivity(), pagingModel.getList(), 10001, false);
        bmbListView.setAdapter(listAdapter);
        bmbListView.setOnItemClickListener(listItemListener);
        bmbListView.setOnLastItemVisibleListener(this);
        bmbListView.setOnRefreshListener(this);
        bmbListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        bmbListView.setShowIndicator(false);

        // emptyView is set as the list's empty view when no posts arrive or the request fails; its
        // loading row is shown while the first page loads.
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.view_empty_essay, null);

        footerLoadingView = bmbListView.getFooterLoadingView();


        // topView is inflated without attaching and given AbsListView.LayoutParams, which ListView
        // requires of its header views. As a header, the map and strip scroll away with the posts.
        topView = inflater.inflate(R.layout.fragment_around_top, container, false);
        mapView = (MapView) topView.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        reloadLayout = (RelativeLayout) topView.findViewById(R.id.rl_reload);

        mapLayout = (RelativeLayout) topView.findViewById(R.id.rl_map);
        mapLayout.setOnClickListener(this);

        viewListButton = (TextView) topView.findViewById(R.id.tv_view_list);
        viewListButton.setOnClickListener(this);

        horizontalList = (HorizontalListNoScollView) topView.findViewById(R.id.hlistview);
        horizontalList.setOnItemClickListener(topItemListener);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        topView.setLayoutParams(params);
        ((ListView) bmbListView.getRefreshableView()).addHeaderView(topView);

        // The null checks keep a second onCreateView on the same fragment from registering the
        // receivers twice; they are unregistered only in onDestroy.
        if (openListReceiver == null) {
            openListReceiver = new OpenListReceiver();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(openListReceiver, new IntentFilter("BROADCAST_RECEIVER_START_AROUNDLISTACTIVITY"));
        }
        if (refreshReceiver == null) {
            refreshReceiver = new RefreshReceiver();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, new IntentFilter("BROADCAST_RECEIVER_REFRESH"));
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // initMapView must run before refreshData, because loadByLocation moves aMap's camera.
        super.onActivityCreated(savedInstanceState);
        initMapView();
        refreshData();
        loadTopContent(topView);
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    //加载日逛信息
    private void loadTopContent(final View view) {
        httpClient = new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {

                        ArrayList<Note> notes = new DiaryParser().parse(response);
                        // topEntries is cleared only when notes arrive, so an empty or failed
                        // response keeps the previous entries and pictures.
                        if (notes != null && notes.size() > 0) {
                            topEntries.clear();
                            // The order of these ids matches onClick, where pictures 1 to 4 open
                            // topEntries 0 to 3. Notes past the fourth are stored but get no
                            // picture.
                            int[] pictureIds = {R.id.iv_picture_1, R.id.iv_picture_2, R.id.iv_picture_3, R.id.iv_picture_4};
                            for (int i = 0; i < notes.size(); i++) {
                                Note note = notes.get(i);
                                // Only some fields are filled from the note; type 2, zeros and
                                // empty strings fill the rest.
                                topEntries.add(new VillageEntry(note.courtyardId, note.courtyardUid, note.authorId + "", note.firstImg, "", note.courtyardName, 0, note.status, 0, "", 0, note.latitude, note.longitude, "", 2, "", ""));
                                // The first four show their picture, which opens the courtyard.
                                if (i < pictureIds.length) {
                                    ImageView picture = (ImageView) view.findViewById(pictureIds[i]);
                                    imageLoader.displayImage(LorvalioApplication.getApplication().getImageUrl(note.firstImg), picture);
                                    picture.setOnClickListener(AroundFragment.this);
                                    picture.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        JSONObject json = new JSONObject();
        try {
            json.put("count", "10");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.getTopCourtyards(getActivity(), httpClient, json);
    }

    @Override
    protected void refreshData() {
        loadByLocation();
        loadEntries();
    }

    private void loadEntries() {
        // Reloads the first page from scratch. On success the store is emptied, its page index is
        // reset to 0 and the last-item listener is restored, because loadMoreData removes it after
        // an empty page.
        httpClient = new ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                emptyView.findViewById(R.id.rl_loading).setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                bmbListView.stopRefreshing();
                emptyView.findViewById(R.id.rl_loading).setVisibility(View.GONE);
                try {
                        ArrayList<Note> list = new DiaryParser().parse(response);
                        pagingModel.clear();
                        pagingModel.setPageIndex(0);
                        bmbListView.setOnLastItemVisibleListener(AroundFragment.this);
                        if (list != null && list.size() > 0) {
                            // The id of the last post becomes the cursor that loadMoreData sends
                            // next.
                            lastEntryId = list.get(list.size() - 1).entryId;
                            pagingModel.addAll(list);
                            listAdapter.notifyDataSetChanged();
                        } else {
                            // With no posts the list falls back to emptyView; the same happens
                            // when parsing throws or the request fails.
                            listAdapter.notifyDataSetChanged();
                            ((ListView) bmbListView.getRefreshableView()).setEmptyView(emptyView);
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                    listAdapter.notifyDataSetChanged();
                    ((ListView) bmbListView.getRefreshableView()).setEmptyView(emptyView);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                bmbListView.stopRefreshing();
                ((ListView) bmbListView.getRefreshableView()).setEmptyView(emptyView);
                emptyView.findViewById(R.id.rl_loading).setVisibility(View.GONE);
            }
        };

        JSONObject json = new JSONObject();
        try {
            // The first page sends cursor 0 and a count of 10.
            json.put("last_entry_id", 0);
            json.put("count", "10");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.getAroundPosts(getActivity(), httpClient, json);
    }


    @Override
    protected void loadMoreData() {
        // Result code STATE_FULL from the store means no more data, so paging stops before any request.
        if (pagingModel.getResultCode() == CommunityDataStore.STATE_FULL) {  //没有数据了
            return;
        }
        // Pages are counted in pagingModel: the request asks for the page index plus 1, and the
        // index advances only when a page brings posts. Example: after the first page the index is
        // 0, so page 1 is requested; on success the index becomes 1 and the next call requests
        // page 2. A failure leaves the index unchanged, so the next trigger asks for the same page
        // again.
        httpClient = new ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The check keeps the loading footer from being shown twice if it is already
                // loading.
                if (!bmbListView.isLoadingMore()) {
                    bmbListView.showLoadingMore();
                }
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                footerLoadingView.stopLoading();
                bmbListView.stopRefreshing();
                try {
                        ArrayList<Note> list = new DiaryParser().parse(response);
                        if (list != null && list.size() > 0) {
                            lastEntryId = list.get(list.size() - 1).entryId;
                            pagingModel.addAll(list);
                            pagingModel.setPageIndex(pagingModel.getPageIndex() + 1);
                            listAdapter.notifyDataSetChanged();
                        } else {
                            // An empty page detaches the last-item listener, so reaching the end
                            // sends no more requests until loadEntries restores it.
                            bmbListView.setOnLastItemVisibleListener(null);
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // The index is left as it was here, which is what makes a later attempt retry the
                // same page.
                footerLoadingView.stopLoading();
                bmbListView.stopRefreshing();
            }
        };

        JSONObject json = new JSONObject();
        try {
            json.put("pageindex", (pagingModel.getPageIndex() + 1));
            json.put("pagesize", "10");
            json.put("last_entry_id", lastEntryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiRequests.getAroundPosts(getActivity(), httpClient, json);
    }


    /**
     * Searches for the R.string.search_key keyword within 1000 m of latLng in the given city,
     * asking for the first page with 29 items. The query is kept in a field so onPoiSearched can
     * tell its own results apart. A null latLng builds the query but sends nothing.
     */
    private void searchPois(LatLng latLng, String cityCode) {
        pageIndex = 0;
        String keyWord = getResources().getText(R.string.search_key).toString();
        query = new PoiSearch.Query(keyWord, "", cityCode);
        query.setPageSize(29);
        query.setPageNum(pageIndex);
        if (latLng != null) {
            LatLonPoint lp = new LatLonPoint(latLng.latitude, latLng.longitude);
            poiSearch = new PoiSearch(getActivity(), query);
            poiSearch.setOnPoiSearchListener(this);
            // 设置搜索区域为以lp点为圆心，其周围1000米范围
            poiSearch.setBound(new PoiSearch.SearchBound(lp, 1000, true));
            poiSearch.searchPOIAsyn();
        }

    }

    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        // 1000 is the success code onPoiSearched checks for. Empty results leave the map and the
        // horizontal list unchanged; other codes (AMap's search needs its servers) show only the
        // courtyards from our server.
        if (rcode == 1000) {
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Comparing with the stored query drops answers to a search that a newer
                // searchPois call has replaced.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    List<PoiItem> poiItems = result.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                    if (poiItems != null && poiItems.size() > 0) {
                        showPoiResults(poiItems);

                    }
                }
            }
        } else {
            showPoiResults(new ArrayList<PoiItem>());
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {
        return;
    }

    /**
     * Opens the courtyard behind a strip item. "system" is set to true here and in
     * openCourtyardDetail, but not by the map or list screens.
     */
    private AdapterView.OnItemClickListener topItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            VillageEntry entry = (VillageEntry) horizontalAdapter.getItem(i);
            Intent intent = new Intent(getActivity(), CourtyardDetailActivity.class);
            intent.putExtra("courtyard_id", entry.getCourtyardId());
            intent.putExtra("courtyard_uid", entry.getCourtyardUid());
            intent.putExtra("courtyard_name", entry.getName());
            intent.putExtra("system", true);
            startActivity(intent);
        }
    };

    private AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Two rows sit before the posts in the list's positions, so 2 is subtracted: position
            // 2 is post 0.
            Note note = (Note) listAdapter.getItem(i - 2);
            Intent intent = new Intent(getActivity(), CourtyardEssayDetailActivity.class);
            intent.putExtra("courtyard_uid", note.courtyardUid);
            intent.putExtra("post_id", note.postId);
            intent.putExtra("creator_id", note.authorId);
            startActivity(intent);
        }
    };


    //将依据poi的搜索结果展示到列表及地图
    private void showPoiResults(List<PoiItem> list) {
        // Builds results in three passes. First, each POI whose id matches a server courtyard uid
        // keeps the server entry, takes the POI's snippet as its address and gets an icon from the
        // entry's status. Second, the remaining POIs become new entries with no courtyard id, type
        // 1 and the inactive icon. Third, server courtyards that no POI matched are added with the
        // active icon. Example: POIs A, B, C and server courtyards B, D give B from the server, A
        // and C as new entries, then D, before the sort by distance.
        results = new ArrayList<VillageEntry>();
        List<PoiItem> existPois = new ArrayList<PoiItem>();
        for (PoiItem item : list) {
            String poiId = item.getPoiId();
            if (entriesById.containsKey(poiId)) {
                VillageEntry entry = entriesById.get(poiId);
                int status = entry.getStatus();
                int resId = status == 1 ? R.drawable.ic_bee_active_normal : R.drawable.ic_bee_inactive_normal;
                entry.setLatitude(entry.getLatitude());
                entry.setLongitude(entry.getLongitude());
                entry.setAddress(item.getSnippet());
                results.add(entry);
                existPois.add(item);
                // Removing the match keeps the third pass from adding it again. Only
                // loadByLocation refills entriesById, so a later call without a reload sees fewer
                // server entries.
                entriesById.remove(poiId);
                addPoiMarker(new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude()), item.getTitle(), resId);
            }
        }
        // removeAll changes the caller's list, leaving only the POIs that have no server
        // courtyard.
        list.removeAll(existPois);
        for (PoiItem item : list) {
            // The POI's distance is stored as a string, and DistanceComparator parses it back into
            // a number.
            VillageEntry entry = new VillageEntry("", item.getPoiId(), "", "", "", item.getTitle(), 0, 0, 0,
                    item.getDistance() + "", 0, item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude(),
                    item.getSnippet(), 1, "", "");
            results.add(entry);
            addPoiMarker(new LatLng(item.getLatLonPoint().getLatitude(), item.getLatLonPoint().getLongitude()), item.getTitle(), R.drawable.ic_bee_inactive_normal);
        }
        //以下是不在当前poi但需要显示的小区
        Set<String> keys = entriesById.keySet();
        for (String key : keys) {
            VillageEntry entry = entriesById.get(key);
            results.add(entry);
            addPoiMarker(new LatLng(entry.getLatitude(), entry.getLongitude()), entry.getName(), R.drawable.ic_bee_active_normal);
        }
        if (results != null && results.size() > 0) {
            Collections.sort(results, new DistanceComparator());
        }
        // A new adapter is built on each call instead of updating the old one.
        horizontalAdapter = new HorizontalEntryAdapter(getActivity(), results);
        horizontalList.setAdapter(horizontalAdapter);
        horizontalAdapter.notifyDataSetChanged();
    }

    class DistanceComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            // Compares the distance strings as integers in ascending order, so "35" sorts before
            // "120" even though it would come after it as text.
            return Integer.compare(Integer.parseInt(((VillageEntry) lhs).getDistance()), Integer.parseInt(((VillageEntry) rhs).getDistance()));
        }
    }

    /**
     * An anchor of 0.5, 0.5 centres the icon on the point.
     */
    private void addPoiMarker(LatLng latLng, String title, int resId) {
        aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .position(latLng)
                .title(title)
                .icon(BitmapDescriptorFactory.fromResource(resId))
                .draggable(true));
    }

    //根据定位信息加载周边小区
    private void loadByLocation() {
        // A latitude or longitude at or below zero, or a missing city code, counts as no location:
        // the reload layout appears and no request is sent. Otherwise the map recentres and the
        // server is asked for courtyards around the point.
        double lat = LorvalioApplication.getApplication().getLocation().getLatitude();
        double lng = LorvalioApplication.getApplication().getLocation().getLongitude();
        final String cityCode = LorvalioApplication.getApplication().getLocation().getCityCode();
        if (lat <= 0 || lng <= 0 || TextUtils.isEmpty(cityCode)) {
            reloadLayout.setVisibility(View.VISIBLE);
        } else {
            reloadLayout.setVisibility(View.GONE);
            center = new LatLng(lat, lng);
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(center));

            httpClient = new ResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                            // An "in" list takes precedence over "out". Either one replaces
                            // entriesById, keyed by courtyard uid, and only then starts the POI
                            // search, so that showPoiResults can match POIs against it. With
                            // neither key, or an empty map, nothing changes and no search runs.
                            Map<String, ArrayList<VillageEntry>> entries = new CourtyardInRadiusParser().parse(response);
                            if (entries != null && entries.size() > 0) {
                                if (entries.containsKey("in")) {
                                    entriesById.clear();
                                    ArrayList<VillageEntry> entrieList = entries.get("in");
                                    for (VillageEntry entry : entrieList) {
                                        entriesById.put(entry.getCourtyardUid(), entry);
                                    }
                                    searchPois(center, cityCode);
                                } else if (entries.containsKey("out")) {
                                    entriesById.clear();
                                    ArrayList<VillageEntry> entrieList = entries.get("out");
                                    for (VillageEntry entry : entrieList) {
                                        entriesById.put(entry.getCourtyardUid(), entry);
                                    }
                                    searchPois(center, cityCode);
                                }
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            JSONObject json = new JSONObject();
            try {
                json.put("latitude", center.latitude);
                json.put("longitude", center.longitude);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiRequests.getCourtyardsInRadius(getActivity(), httpClient, json);

        }
    }


    /**
     * Opens the list screen on the BROADCAST_RECEIVER_START_AROUNDLISTACTIVITY local broadcast,
     * under the same non-empty check as the list button.
     */
    class OpenListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            openListActivity();
        }
    }

    /**
     * Reloads the nearby courtyards and the posts on the BROADCAST_RECEIVER_REFRESH local
     * broadcast.
     */
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    }

    private void initMapView() {
        aMap = mapView.getMap();
        configureMap();
    }

    /**
     * Makes the header map a fixed view at zoom 14: zoom controls, the location button, and scroll
     * and zoom gestures all end up disabled. A tap on the surrounding layout opens AroundActivity
     * instead.
     */
    private void configureMap() {
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
        uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setScrollGesturesEnabled(false);
        uiSettings.setZoomGesturesEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(openListReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }


    @Override
    public void onClick(View v) {
        // The map and list screens open only once results holds entries; before the first POI
        // callback, a tap does nothing.
        switch (v.getId()) {
            case R.id.rl_map:
                if (results != null && results.size() > 0) {
                    Intent intent = new Intent(getActivity(), AroundActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("list", results);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.tv_view_list:
                openListActivity();
                break;
            case R.id.iv_picture_1:
                openCourtyardDetail(0);
                break;
            case R.id.iv_picture_2:
                openCourtyardDetail(1);
                break;
            case R.id.iv_picture_3:
                openCourtyardDetail(2);
                break;
            case R.id.iv_picture_4:
                openCourtyardDetail(3);
                break;
        }

    }

    private void openListActivity() {
        if (results != null && results.size() > 0) {
            Intent intent = new Intent(getActivity(), AroundListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("list", results);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    public void openCourtyardDetail(int i) {
        // Fewer than four notes may have loaded, so an index past the end of topEntries is
        // ignored.
        if (i < topEntries.size()) {
            VillageEntry entry = topEntries.get(i);
            Intent intent = new Intent(getActivity(), CourtyardDetailActivity.class);
            intent.putExtra("courtyard_id", entry.getCourtyardId());
            intent.putExtra("courtyard_uid", entry.getCourtyardUid());
            intent.putExtra("courtyard_name", entry.getName());
            intent.putExtra("system", true);
            startActivity(intent);
        }
    }
}
