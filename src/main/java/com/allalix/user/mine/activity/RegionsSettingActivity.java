/*
 * Lets the user pick a province and city from a region tree, either by tapping lists or by
 * locating the device, and saves the choice to the user profile. regionPresenter loads the tree
 * into onRegionLoaded, which fills the province list and then either preselects the region passed
 * in the intent or starts locating. Location fixes go to locationListener, are geocoded on a
 * worker thread, and come back through RegionHandler on the main thread into onAddressResolved and
 * selectRegion. A submit goes to minePresenter.updateUserInfo, then getUserInfo, and showUserInfo
 * returns selectedRegion to the caller and finishes. selectedRegion must be set by
 * submitSelectedRegion before that chain reaches showUserInfo.
 */
package com.allalix.user.mine.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gyf.immersionbar.ImmersionBar;
import com.allalix.hfs.HfsApp;
import com.allalix.hfs.action.ActionPointHelper;
import com.allalix.hfs.base.BaseActivity;
import com.allalix.hfs.utils.PermissionUtil;
import com.allalix.user.CompanionUserTask;
import com.allalix.user.R;
import com.allalix.user.mine.presenter.RGVContract;
import com.allalix.user.mine.presenter.RGVPresenter;
import com.allalix.user.mine.presenter.XdMineContract;
import com.allalix.user.mine.presenter.XdMinePresenter;
import com.allalix.utils.ListUtils;
import com.allalix.utils.NetWorkStateUtils;
import com.allalix.yxdnaui.AfdDialogsKt;
import com.allalix.yxdnaui.NewDialog;
import com.allalix.yxrequest.companionUser.entity.AvatarsRespData;
import com.allalix.yxrequest.companionUser.entity.LoginRespData;
import com.allalix.yxrequest.companionUser.request.UserInfoReqData;
import com.allalix.yxrequest.tikuApi.entity.ExamPaperCityFilter;
import com.allalix.yxrequest.tikuApi.request.BaseBookProfileReq;
import com.allalix.yxrequest.tikuApi.request.BookProfileReq;

import java.lang.ref.WeakReference;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

/**
 * 地区设置页面
 */
@Route(path = "/user/activity/RegionsSettingActivity")
public class RegionsSettingActivity extends BaseActivity implements RGVContract.RegionView, XdMineContract.View {
    /**
     * Request code for the system location settings screen; onActivityResult retries locating when
     * this code comes back.
     */
    public static final int REQUEST_CODE_LOCATION_SETTINGS = 1000;
    /**
     * Request code start uses, so the calling activity can recognise this screen's result.
     */
    public static final int REQUEST_CODE_EDIT_REGION = 1001;
    /**
     * Result code set together with the "key_result_region" extra when a region is returned.
     */
    public static final int RESULT_CODE_REGION = 1002;
    public static final String EXTRA_IS_MODIFY_PROFILE = "is_modify_profile";
    private RGVPresenter regionPresenter;
    private XdMinePresenter minePresenter;
    private LocationAdapter provinceAdapter;
    private LocationAdapter areaAdapter;

    private TextView resultView;
    private TextView locateView;

    private Geocoder geocoder;

    private LocationManager locationManager;
    private NewDialog gpsDialog;

    /**
     * Region from the "key_region" extra, used once after the list loads to preselect the province
     * and city.
     */
    private BookProfileReq.RegionBean initialRegion;
    /**
     * Region returned to the caller; it starts as initialRegion and is replaced by each submit.
     */
    private BookProfileReq.RegionBean selectedRegion;

    /**
     * While true, a located address only preselects lists; the locate button clears it so a later
     * address is also submitted.
     */
    private boolean isInitialLocate = true;

    private RegionHandler handler;
    private RecyclerView provinceList;

    private RecyclerView areaList;

    private boolean isModifyProfile = true;

    /**
     * Runs after location permissions are granted and tries the network provider first;
     * requestLocation falls back to GPS itself.
     */
    private Function0<Unit> onLocationPermissionGranted = () -> {
        requestLocation(LocationManager.NETWORK_PROVIDER);
        return Unit.INSTANCE;
    };

    /**
     * 开始定位
     */
    private void startLocating() {
        // Checks the network first because both network-based location and Geocoder lookups depend
        // on it.
        if (NetWorkStateUtils.isNetworkAvailable(HfsApp.getInstance())) {
            // Both location permissions are requested as required, and the callback runs only on
            // success.
            PermissionUtil.Companion.with(this).permissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).setRequired(true).request(() -> {
                if (onLocationPermissionGranted != null) {
                    onLocationPermissionGranted.invoke();
                }
                return Unit.INSTANCE;
            });
        } else {
            showToast("网络未连接，请您先检查网络");
        }
    }

    /**
     * 停止定位 如果没有注册定位，则无效
     */
    private void stopLocating() {
        // Safe to call repeatedly or before any request, since removeUpdates on an unregistered
        // listener has no effect.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * 修改地区
     */
    private void submitSelectedRegion() {
        // When no province has been selected yet, this yields null and nothing is submitted.
        ExamPaperCityFilter.Area area = provinceAdapter == null ? null : provinceAdapter.getSelectedItem();
        if (area == null) {
            return;
        }
        BookProfileReq.RegionBean regionBean = new BookProfileReq.RegionBean();
        regionBean.setProvince(area.getName());
        ExamPaperCityFilter.Area childArea = area.getSelectedChild();
        String city;
        // The inserted "全部" child means the whole province, so it and a missing selection both
        // save an empty city, e.g. province 北京 with "全部" saves city "".
        if (childArea != null && !childArea.getName().equals("全部")) {
            city = childArea.getName();
        } else {
            city = "";
        }
        regionBean.setCity(city);
        // Stored before the request so showUserInfo can return it once the update succeeds.
        selectedRegion = regionBean;
        UserInfoReqData data = new UserInfoReqData();
        data.setRegion(regionBean);
        minePresenter.updateUserInfo(data);
    }

    private void requestLocation(String provider) {
        // Without a LocationManager no provider can be checked or registered, so locating quietly
        // does nothing.
        if (locationManager == null) {
            return;
        }
        // Removes any earlier registration so the single listener is never registered twice.
        stopLocating();
        // Locating continues if either permission is granted; it stops only when both are denied.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        String tempProvider;
        // Uses the requested provider when enabled, otherwise GPS, otherwise tells the user to
        // pick the region by hand.
        if (isProviderAvailable(provider)) {
            tempProvider = provider;
        } else {
            if (isProviderAvailable(LocationManager.GPS_PROVIDER)) {
                tempProvider = LocationManager.GPS_PROVIDER;
            } else {
                showToast("未获取到您的位置信息，请手动设置");
                return;
            }
        }
        try {
            // Asks for updates at most every 1000 ms or 10 m; the listener unregisters itself
            // after the first fix.
            locationManager.requestLocationUpdates(tempProvider, 1000, 10, locationListener);
        } catch (IllegalArgumentException e) {
            showToast("未获取到您的位置信息，请手动设置");
        } catch (SecurityException e) {
            showToast("未获取到您的位置信息，请手动设置");
        } catch (Exception e) {
            showToast("未获取到您的位置信息，请手动设置");
        }
    }

    /**
     * 跳转到地区页面
     *
     * @param activity 页面
     * @param region   地区信息
     */
    public static void start(BaseActivity activity, BookProfileReq.RegionBean region, boolean isModify) {
        // The region extra is optional; without it onRegionLoaded starts locating instead of
        // preselecting.
        Intent intent = new Intent(activity, RegionsSettingActivity.class);
        if (region != null) {
            intent.putExtra("key_region", region);
        }
        intent.putExtra(EXTRA_IS_MODIFY_PROFILE, isModify);
        // Started for result so the caller gets RESULT_CODE_REGION with "key_result_region".
        activity.startActivityForResult(intent, REQUEST_CODE_EDIT_REGION);
    }

    @Override
    protected void setStatusBar() {
        super.setStatusBar();
        // Applied after the base setup so this screen's status bar colour and dark icons take
        // effect.
        ImmersionBar.with(this)
                .statusBarColor(R.color.c01)
                .statusBarDarkFont(true)
                .init();
    }


    /**
     * 检测定位是否可用
     *
     * @param provider 定位类型
     */
    public boolean isProviderAvailable(String provider) {
        // A missing LocationManager is treated as a disabled provider.
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(provider);
    }

    @Override
    public void onUpdateUserInfoSuccess() {
        // Reloads the profile after saving; showUserInfo then returns the region and closes the
        // screen.
        minePresenter.getUserInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings screen opened from the provider-disabled dialog is handled here.
        if (requestCode == REQUEST_CODE_LOCATION_SETTINGS) {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Retries only if GPS was switched on; requestLocation still tries the network
            // provider first.
            if (manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                requestLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_setting);
        // The region is read before the lists exist and applied later in onRegionLoaded, once data
        // is present.
        if (getIntent().getSerializableExtra("key_region") != null) {
            initialRegion = (BookProfileReq.RegionBean) getIntent().getSerializableExtra("key_region");
            selectedRegion = initialRegion;
        }
        // Defaults to false when the extra is missing, replacing the field's initial true.
        isModifyProfile = getIntent().getBooleanExtra(EXTRA_IS_MODIFY_PROFILE, false);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(this);
        // Created on the main thread, so it delivers geocoding results back to the main thread.
        handler = new RegionHandler(this);
        regionPresenter = new RGVPresenter();
        regionPresenter.attachView(this);
        minePresenter = new XdMinePresenter(this, new CompanionUserTask());

        resultView = findViewById(R.id.tvResult);
        provinceList = findViewById(R.id.rvPrinceList);
        areaList = findViewById(R.id.rvAreaList);
        provinceList.setLayoutManager(new LinearLayoutManager(this));
        areaList.setLayoutManager(new LinearLayoutManager(this));

        provinceAdapter = new LocationAdapter(R.layout.item_region_prince, LocationAdapter.TYPE_PRINCE);
        areaAdapter = new LocationAdapter(R.layout.item_region_area, LocationAdapter.TYPE_AREA);
        // Fires whenever a province becomes selected, by tap or by selectRegion, and swaps the
        // city list to that province's children.
        provinceAdapter.setOnProvinceSelectedListener((area) -> {
            areaAdapter.setSelectedArea(area);
            areaAdapter.setNewData(area.getChildren());
            // Posted so the refresh and scroll to the top happen after the new data is in place.
            areaList.post(() -> {
                areaAdapter.notifyDataSetChanged();
                areaList.scrollToPosition(0);
            });

            return Unit.INSTANCE;
        });
        provinceAdapter.setOnItemClickListener((adapter, view, position) -> {
            // setSelectedPosition also calls the province listener, which loads that province's
            // cities.
            provinceAdapter.setSelectedPosition(position);
            provinceAdapter.notifyDataSetChanged();
        });
        areaAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (areaAdapter != null) {
                // Records the tapped city on the province shown in the city list, then submits at
                // once, with no separate confirm step.
                areaAdapter.selectChild(position);
                areaAdapter.notifyDataSetChanged();
                submitSelectedRegion();
            }
        });

        provinceList.setAdapter(provinceAdapter);
        areaList.setAdapter(areaAdapter);

        locateView = findViewById(R.id.tvToLocation);
        locateView.setOnClickListener((v) -> {
            // From here on, a located address is submitted, not only displayed.
            isInitialLocate = false;
            startLocating();
        });
        // Starts the tree request; the screen stays empty until onRegionLoaded runs.
        regionPresenter.loadRegions();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener so the LocationManager keeps no reference to a destroyed
        // activity.
        stopLocating();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates stop when the screen leaves the foreground and are not restarted on resume; the
        // user must tap locate again.
        stopLocating();
    }

    /**
     * 地区列表获取成功后跳入该方法，展示地区列表
     *
     * @param filter 地区信息
     */
    @Override
    public void onRegionLoaded(ExamPaperCityFilter filter) {
        // With no region root, nothing is shown and no locating starts.
        if (filter.getRegion() != null) {
            List<ExamPaperCityFilter.Area> provinces = filter.getRegion().getChildren();
            for (ExamPaperCityFilter.Area area : provinces) {
                // Provinces whose domain is "直辖市" get a "全部" child at index 0, so a whole-province
                // choice can be selected and matched.
                if ("直辖市".equals(area == null ? "" : area.getDomain())) {
                    ExamPaperCityFilter.Area allArea = new ExamPaperCityFilter.Area();
                    allArea.setName("全部");
                    area.getChildren().add(0, allArea);
                }
            }


            // Data is set before selectRegion, which searches the adapter's list.
            provinceAdapter.setNewData(provinces);
            if (initialRegion != null && !TextUtils.isEmpty(initialRegion.getProvince())) {
                // An empty saved city becomes "全部" so the inserted first child is matched, e.g.
                // province 上海 with city "" selects 上海 and its "全部" entry.
                selectRegion(initialRegion.getProvince(), TextUtils.isEmpty(initialRegion.getCity()) ? "全部" : initialRegion.getCity());
            } else {
                startLocating();
            }
        }
    }

    /**
     * 修改地区成功后跳入该方法
     *
     * @param region 地区信息
     */
    @Override
    public void onRegionSubmitted(BaseBookProfileReq region) {
        // Returns the server's region when present; the screen closes either way.
        if (region != null) {
            Intent intent = new Intent();
            intent.putExtra("key_result_region", region.getRegion());
            setResult(RESULT_CODE_REGION, intent);
        }
        finish();
    }

    /**
     * 定位成功后处理逻辑
     *
     * @param location 定位信息
     */
    private void handleLocation(Location location) {
        try {
            // Blocking lookup on the worker thread, asking for at most one address.
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // Message 0 means failure and message 1 carries the Address; RegionHandler tells them
            // apart.
            if (ListUtils.isEmpty(addresses) || addresses.get(0) == null) {
                handler.sendEmptyMessage(0);
            } else {
                Message msg = handler.obtainMessage();
                msg.obj = addresses.get(0);
                msg.what = 1;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Any geocoder failure, such as no network or no backend, is reported as a failed
            // location.
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void showUserInfo(@NotNull LoginRespData loginRespData) {
        // Without a selected region the screen still closes, but with no region result set.
        if (selectedRegion != null) {
            Intent intent = new Intent();
            intent.putExtra("key_result_region", selectedRegion);
            setResult(RESULT_CODE_REGION, intent);
        }
        // Logs the profile-edit submit event before closing.
        new ActionPointHelper(this).onEvent("homepage", "homepage_submit_editinfo");
        finish();
    }


    /**
     * 设置某个区域选中
     *
     * @param provinceName 省
     * @param cityName 市
     */
    private void selectRegion(String provinceName, String cityName) {
        StringBuilder builder = new StringBuilder();
        List<ExamPaperCityFilter.Area> provinces = provinceAdapter.getData();
        for (int i = 0; i < provinces.size(); i++) {
            ExamPaperCityFilter.Area province = provinces.get(i);
            // Matching is by containment, so a geocoder name such as "广东省" matches the list entry
            // "广东". The loop does not stop at a match, so the last matching province wins.
            if ((provinceName == null ? "" : provinceName).contains(province.getName())) {
                builder.append(province.getName());
                // Takes the first child whose name the city string contains, e.g. "深圳市" matches
                // "深圳"; "全部" adds nothing to the label.
                for (int j = 0; j < province.getChildren().size(); j++) {
                    ExamPaperCityFilter.Area cityArea = province.getChildren().get(j);
                    if ((cityName == null ? "" : cityName).contains(cityArea.getName())) {
                        builder.append(cityArea.getName().equals("全部") ? "" : cityArea.getName());
                        province.setSelectedChild(j);
                        break;
                    }
                }
                // Selecting the province fires the listener, which shows its cities with the
                // chosen child marked.
                provinceAdapter.setSelectedPosition(i);
                // The label lists the province and city names; it falls back to "全国" only when
                // both names are empty.
                resultView.setText("当前地区：" + (TextUtils.isEmpty(builder.toString()) ? "全国" : builder.toString()));
            }
        }
    }

    /**
     * 定位得到位置，找到相应地区
     *
     * @param addr 位置信息
     */
    private void onAddressResolved(Address addr) {
        // A missing locality becomes "全部", so a 直辖市 province selects its whole-province entry.
        selectRegion(addr.getAdminArea(), TextUtils.isEmpty(addr.getLocality()) ? "全部" : addr.getLocality());
        if (!isInitialLocate) {
            submitSelectedRegion();
        }
    }

    /**
     * Serves both lists. Province mode marks the item at selectedPosition; area mode marks the
     * child whose index matches selectedArea.getSelectedChildIndex().
     */
    private static class LocationAdapter extends BaseQuickAdapter<ExamPaperCityFilter.Area, BaseViewHolder> {

        public static final String TYPE_PRINCE = "type_prince";
        public static final String TYPE_AREA = "type_area";
        /**
         * Chooses the rendering branch in convert; an unknown value leaves the text in its default
         * colour.
         */
        private String type = "";


        public LocationAdapter(int layoutResId, String type) {
            super(layoutResId);
            this.type = type;
        }

        /**
         * Only the area adapter uses this: it is the province whose children are currently shown.
         */
        private ExamPaperCityFilter.Area selectedArea;
        /**
         * Starts at -1, so no province is marked until one is chosen.
         */
        private int selectedPosition = -1;

        public void setSelectedArea(ExamPaperCityFilter.Area area) {
            selectedArea = area;
        }

        public ExamPaperCityFilter.Area getSelectedArea() {
            return selectedArea;
        }

        public ExamPaperCityFilter.Area getSelectedItem() {
            return getItem(selectedPosition);
        }

        /**
         * Stores the position even if it is out of range, but fires the listener only for a valid
         * index; the list is refreshed in both cases.
         */
        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
            if (position >= 0 && position < this.getData().size()) {
                ExamPaperCityFilter.Area area = getData().get(position);
                if (onProvinceSelectedListener != null) {
                    onProvinceSelectedListener.invoke(area);
                }
            }
            this.notifyDataSetChanged();
        }

        public void selectChild(int position) {
            // Ignored until a province has been shown, since there is then nowhere to store the
            // choice.
            if (selectedArea != null) {
                selectedArea.setSelectedChild(position);
            }
        }

        private Function1<ExamPaperCityFilter.Area, Unit> onProvinceSelectedListener;

        public void setOnProvinceSelectedListener(Function1<ExamPaperCityFilter.Area, Unit> listener) {
            onProvinceSelectedListener = listener;
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, ExamPaperCityFilter.Area item) {
            TextView tvName = helper.getView(R.id.tvName);
            tvName.setText(item.getName());
            // Uses the holder's adapter position to compare against the selection.
            int pos = helper.getAdapterPosition();
            switch (type) {
                case TYPE_PRINCE:
                    // The selected province uses the theme colour; the others use a fixed hex
                    // colour.
                    tvName.setTextColor(pos == selectedPosition ? ContextCompat.getColor(mContext, R.color.theme_color) : Color.parseColor("#939393"));
                    break;
                case TYPE_AREA:
                    ImageView ivCheck = helper.getView(R.id.ivCheck);
                    // The selection lives on the province model, so switching provinces and back
                    // keeps each province's chosen city.
                    boolean isSelected = selectedArea != null && selectedArea.getSelectedChildIndex() == pos;
                    tvName.setTextColor(isSelected ? ContextCompat.getColor(mContext, R.color.theme_color) : Color.parseColor("#939393"));
                    ivCheck.setImageResource(isSelected ? R.drawable.icon_theme_check : R.drawable.popup_choose_available);
                    break;
            }
        }
    }

    /**
     * Brings geocoding results from the worker thread onto the main thread.
     */
    static class RegionHandler extends Handler {
        /**
         * A weak reference lets queued messages hold no strong reference to a finished activity;
         * they are dropped once it is collected.
         */
        private WeakReference<RegionsSettingActivity> activityRef;

        RegionHandler(RegionsSettingActivity activity) {
            super();
            activityRef = new WeakReference<RegionsSettingActivity>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (activityRef.get() == null) {
                return;
            }
            // Any value other than 0 is treated as a resolved Address in msg.obj.
            if (msg.what == 0) {
                activityRef.get().showToast("定位失败");
            } else {
                activityRef.get().onAddressResolved((Address) msg.obj);
            }
        }
    }

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Stopping before handling the fix keeps more updates from arriving while geocoding
            // runs. The blocking lookup runs off the main thread; the handler brings the result back.
            stopLocating();
            new Thread(() -> handleLocation(location)).start();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
            // Closes the prompt asking the user to switch location on, once a provider comes back.
            if (gpsDialog != null) {
                gpsDialog.getDialog().dismiss();
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // The dialog is built once and reused, so repeated disables show the same dialog
            // instead of stacking new ones.
            if (gpsDialog == null) {
                gpsDialog = AfdDialogsKt.dialog1a(RegionsSettingActivity.this, (dialog -> {
                            dialog.setDialogTitle("定位失败");
                            dialog.setContent("无法获取位置，请打开定位开关后重试");
                            dialog.positiveButtonWithView("确定", true, (clickedDialog, view) -> {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Opens system location settings; onActivityResult retries once
                                // the user comes back with GPS on.
                                startActivityForResult(intent, REQUEST_CODE_LOCATION_SETTINGS);
                                return Unit.INSTANCE;
                            });
                            dialog.negativeButton("关闭", true, clickedDialog -> {
                                return Unit.INSTANCE;
                            });
                            dialog.setOnDismissListener(dialogInterface -> {
                                // Closing the prompt in any way also stops updates, so the user
                                // must tap locate again after enabling location.
                                stopLocating();
                                return Unit.INSTANCE;
                            });
                            return Unit.INSTANCE;
                        })
                );
            }
            // Guards against calling show on a dialog that is already visible.
            if (!gpsDialog.getDialog().isShowing()) {
                gpsDialog.show();
            }
        }
    };

    @Override
    public void showAvatars(@NotNull AvatarsRespData avatarsRespData) {

    }
}
