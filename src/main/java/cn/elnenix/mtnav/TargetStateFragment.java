/*
 * Shows the list of AIS vessels sorted by distance, a search box that filters it, and a detail
 * panel for one chosen target, and tells the hosting activity when the user picks a vessel. The
 * host first calls refreshVesselList to load, sort and filter the list. Clicking a row makes that
 * vessel the target in VesselManager, fills the detail panel and calls the activity's
 * OnGotoTargetShip. The search text is stored in lastSearch so each refresh applies it again. The
 * close button hides the detail panel and shows the list again.
 */
package cn.elnenix.mtnav;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import cn.elnenix.mtnav.aisService.CpaInfo;
import cn.elnenix.mtnav.aisService.PositionReportDTO;
import cn.elnenix.mtnav.aisService.VesselDataDTO;
import cn.elnenix.mtnav.aisService.VesselManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Every public update method touches views found in onCreateView, so it must run after the view
 * exists and on the UI thread.
 */
public class TargetStateFragment extends Fragment {

    private TextView disText;   // 目标船只距离
    private TextView targetName;    // 目标船名
    private TextView courseText;   // 目标船只航向
    private TextView speedText;    // 目标船只航速
    private TextView cpaText;   // 目标船只CPA
    private TextView targetCount;   // 目标数量

    private ListView vesselList; // 船只列表
    private SearchView vesselSearchView;    // 船只搜索
    private VesselListAdapter vesselListAdapter;    // 列表适配器
    /**
     * The same list object is handed to the adapter, whose filter clears and refills it in place,
     * so after a search it holds only the matching vessels.
     */
    ArrayList<VesselDataDTO> vesselListData;    // 船只列表数据

    private TextView target_mmsi_info;
    private TextView target_callsign_info;
    private TextView target_type_info;
    private TextView target_length_info;
    private TextView target_width_info;
    private TextView target_draught_info;
    private TextView target_destination_info;
    private TextView target_postime_info;
    private TextView target_eta_info;
    private TextView closeTargetInfo;   // 关闭目标信息界面
    private LinearLayout targetInfoLayout;
    private LinearLayout targetListLayout;

    /**
     * Starts empty, so the first refresh shows every vessel; only updated while an adapter exists.
     */
    private String lastSearch = "";     // 上一次搜索内容

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface OnTargetShipInterface {
        /**
         * Callback for start to the target vessel.
         */
        public void OnGotoTargetShip(PositionReportDTO targetPos);
    }

    /**
     * A dummy callback that does nothing. Used only when this fragment is not attached to an activity.
     */
    private static OnTargetShipInterface sDummyCallbacks = new OnTargetShipInterface() {
        // Discards the call, so list clicks before onAttach or after onDetach reach no activity.
        @Override
        public void OnGotoTargetShip(PositionReportDTO ship) {
        }
    };

    /**
     * Never null: it holds either the attached activity or the no-op callback.
     */
    private OnTargetShipInterface mCallbacks = sDummyCallbacks;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof OnTargetShipInterface)) {
            throw new ClassCastException(
                    "Activity must implement fragment's callbacks.");
        }

        // The check above makes this cast succeed; a host without the interface fails at attach
        // time, not at the first click.
        mCallbacks = (OnTargetShipInterface) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // 在Fragment脱离Activity时要重设mCallbacks
        mCallbacks = sDummyCallbacks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 启动Fragment
        View rootView = inflater.inflate(R.layout.target_state_fragment, container, false);

        // Placeholder shown until setTargetShipInfo or targetShipMissing writes a real value.
        targetName = (TextView) rootView.findViewById(R.id.target_name);    // 目标船名
        targetName.setText("目标船名");
        disText = (TextView) rootView.findViewById(R.id.target_dis_status); // 目标船距
        cpaText = (TextView) rootView.findViewById(R.id.target_cpa_status); // 目标CPA
        speedText = (TextView) rootView.findViewById(R.id.target_speed_status); // 目标船速
        courseText = (TextView) rootView.findViewById(R.id.target_course_status);   // 目标航向
        targetCount = (TextView) rootView.findViewById(R.id.target_count);

        // 船舶列表
        vesselList = (ListView) rootView.findViewById(R.id.target_list);
        // Rows are only clickable once refreshVesselList has set an adapter.
        vesselList.setOnItemClickListener(new VesselItemClickListener());

        // 船舶搜索
        vesselSearchView = (SearchView) rootView.findViewById(R.id.target_search_view);
        // Keeps the search field expanded instead of collapsing to an icon.
        vesselSearchView.setIconifiedByDefault(false);
        vesselSearchView.setQueryHint("请输入船舶名称或MMSI");
        // 搜索监听
        vesselSearchView.setOnQueryTextListener(new ShipSearchListener());

        // 目标船舶信息界面
        closeTargetInfo = (TextView) rootView.findViewById(R.id.target_info_close);
        targetInfoLayout = (LinearLayout) rootView.findViewById(R.id.target_info_layout);
        targetListLayout = (LinearLayout) rootView.findViewById(R.id.target_list_layout);
        target_mmsi_info = (TextView) rootView.findViewById(R.id.target_mmsi_info);
        target_callsign_info = (TextView) rootView.findViewById(R.id.target_callsign_info);
        target_type_info = (TextView) rootView.findViewById(R.id.target_type_info);
        target_length_info = (TextView) rootView.findViewById(R.id.target_length_info);
        target_width_info = (TextView) rootView.findViewById(R.id.target_width_info);
        target_draught_info = (TextView) rootView.findViewById(R.id.target_draught_info);
        target_destination_info = (TextView) rootView.findViewById(R.id.target_destination_info);
        target_postime_info = (TextView) rootView.findViewById(R.id.target_postime_info);
        target_eta_info = (TextView) rootView.findViewById(R.id.target_eta_info);
        // Only switches panels; the target chosen in VesselManager stays as it is.
        closeTargetInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 返回船只列表
                targetInfoLayout.setVisibility(View.GONE);
                targetListLayout.setVisibility(View.VISIBLE);
            }
        });

        return rootView;
    }

    /**
     * 按照距离排序船只列表
     */
    public void sortNearby() {
        // Sorts vesselListData in place by CpaInfo distance, nearest first; vessels without
        // CpaInfo go to the end.
        Collections.sort(vesselListData, new Comparator<VesselDataDTO>() {
            @Override
            public int compare(VesselDataDTO vessel1, VesselDataDTO vessel2) {
                CpaInfo cpa1 = vessel1.getCpaInfo();
                CpaInfo cpa2 = vessel2.getCpaInfo();

                // 为空时排在最后的位置
                if (cpa1 == null) {
                    // Two vessels without CpaInfo compare equal and keep their relative order,
                    // since Collections.sort is stable; one without CpaInfo compares greater and
                    // so sorts after.
                    return cpa2 == null ? 0 : 1;
                } else if (cpa2 == null) {
                    return -1;
                }

                double dis1 = cpa1.getDistance();
                double dis2 = cpa2.getDistance();

                int result = 0;
                // For example distances 300 and 1200 give -1, so the vessel at 300 comes first;
                // equal distances give 0.
                if (dis1 < dis2) {
                    result = -1;
                } else if (dis1 > dis2) {
                    result = 1;
                }

                return result;
            }
        });
    }

    /**
     * 更新船只信息，必须在UI线程中调用
     */
    public void refreshVesselList() {
        // 刷新信息
        vesselListData = VesselManager.getVesselList();
        // 以距离为排序方式
        sortNearby();
        // A fresh adapter is built on each refresh, so its unfiltered snapshot matches the sorted
        // list just loaded.
        vesselListAdapter = new VesselListAdapter(getActivity(), R.layout.vessel_list_item, vesselListData);
        vesselList.setAdapter(vesselListAdapter);
        // 检索显示内容
        vesselListAdapter.filter(lastSearch.toString());

        // Counts the rows after filtering, not the total vessels received.
        targetCount.setText("船舶数量：" + Integer.toString(vesselList.getCount()) + " 艘");
    }

    /**
     * 接受目标船只信息，显示船只信息界面
     */
    public void setTargetShip(VesselDataDTO vessel) {
        // A null vessel changes nothing: the panels and all text stay as they were.
        if (vessel != null) {
            setTargetShipInfo(vessel);

            // 显示船只信息
            targetInfoLayout.setVisibility(View.VISIBLE);
            targetListLayout.setVisibility(View.GONE);

            target_mmsi_info.setText("MMSI 号：    " + vessel.getMmsi());
            target_callsign_info.setText("呼        号：    " + vessel.getCallSign());
            target_type_info.setText("类        型：    " + vessel.getShipTypeInfo());
            target_length_info.setText("船        长：    " + vessel.getShipLength());
            target_width_info.setText("船        宽：    " + vessel.getShipWidth());
            target_draught_info.setText("吃        水：    " + vessel.getDraught());
            target_destination_info.setText("目  的  地：    " + vessel.getDestination());
            // Formats in the device's default time zone; the same formatter serves the position
            // time and the ETA.
            SimpleDateFormat SF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (vessel.getPosition() != null) {
                target_postime_info.setText("定位时间：    " + SF.format(vessel.getPosition().getLastTime()));
            }
            // Year and second come from the current time; month, day, hour and minute come from
            // the vessel. Calendar.set takes a zero-based month, and the AIS month runs 1 to 12.
            Calendar eta = Calendar.getInstance();
            eta.setTime(new Date());
            eta.set(eta.get(Calendar.YEAR), vessel.getEtaMonth() - 1, vessel.getEtaDay(), vessel.getEtaHour(), vessel.getEtaMinute(), eta.get(Calendar.SECOND));
            target_eta_info.setText("预抵时间：    " + SF.format(eta.getTime()));

            // 设置关闭为返回列表
            closeTargetInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cancel_btn_bg, 0, 0, 0);
        }
    }

    /**
     * 显示目标船只状态信息，在UI线程中调用
     */
    public void setTargetShipInfo(VesselDataDTO vessel) {
        // Fills only the top status readouts and the name; the detail panel is left to
        // setTargetShip or the click listener.
        PositionReportDTO vesselPos = vessel.getPosition();
        // Without a position, or without CPA, those readouts are emptied, so they do not keep the
        // previous target's values.
        if (vesselPos != null) {
            // Speed over ground is multiplied by 1.852 to show km/h; 10 becomes 18.5 km/h.
            speedText.setText(String.format("%.1f km/h", vesselPos.getSpeedOverGround()*1.852));
            // The cast drops the fraction, so a course of 123.9 shows as 123°.
            courseText.setText(String.format("%d°", (int)vesselPos.getCourseOverGround()));

            CpaInfo cpaInfo = vessel.getCpaInfo();
            if (cpaInfo != null) {
                // Distance is shown unscaled in metres, while CPA is multiplied by 1852; a CPA of
                // 0.25 shows as 463 m.
                disText.setText(String.format("距离：%d m", (int) vessel.getCpaInfo().getDistance()));
                cpaText.setText(String.format("CPA:%d m", (int)(vessel.getCpaInfo().getCPA() * 1852.0)));
            } else {
                disText.setText("");
                cpaText.setText("");
            }
        } else {
            speedText.setText("");
            courseText.setText("");
            disText.setText("");
            cpaText.setText("");
        }

        // Both a null and an empty name fall back to the unknown-name text.
        if (vessel.getVesselName() != null && !vessel.getVesselName().isEmpty()) {
            targetName.setText(vessel.getVesselName());
        } else {
            targetName.setText("目标船名未知");
        }
    }

    /**
     * 没有接收到目标船信息，在UI线程中调用
     */
    public void targetShipMissing() {
        // Unlike the no-position case in setTargetShipInfo, which empties the fields, this writes
        // explicit zeros.
        speedText.setText(String.format("%.1f km/h", 0.0));
        courseText.setText(String.format("%d°", 0));
        disText.setText(String.format("距离：%d m", 0));
        cpaText.setText(String.format("CPA:%d m", 0));
        targetName.setText("目标船名未知");
    }

    /**
     * 船只搜索
     */
    class ShipSearchListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submission to the SearchView's default handling; filtering
            // already happens on every keystroke.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Turns a null query into an empty string, which the adapter's filter needs, since it
            // calls length() on its argument.
            if (TextUtils.isEmpty(newText)) {
                newText = "";
            }
            boolean handled = false;

            // Before the first refresh there is no adapter, so the query is neither applied nor
            // stored and false is returned.
            if (vesselListAdapter != null) {
                // 调用新的ListView过滤方式
                vesselListAdapter.filter(newText.toString());
                // 更新状态信息
                targetCount.setText("船舶数量：" + Integer.toString(vesselList.getCount()) + " 艘");
                lastSearch = newText;
                handled = true;
            }
            return handled;
        }
    }

    /**
     * 船只项单击处理
     */
    private class VesselItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position refers to the rows now shown, so after a search it indexes the filtered
            // list.
            VesselDataDTO vessel = (VesselDataDTO)parent.getItemAtPosition(position);

            // 选择某个船只作为目标
            VesselManager.SetTargetShip(vessel);
            setTargetShipInfo(vessel);

            // 显示船只信息
            targetInfoLayout.setVisibility(View.VISIBLE);
            targetListLayout.setVisibility(View.GONE);

            target_mmsi_info.setText("MMSI 号：    " + vessel.getMmsi());
            target_callsign_info.setText("呼        号：    " + vessel.getCallSign());
            target_type_info.setText("类        型：    " + vessel.getShipTypeInfo());
            target_length_info.setText("船        长：    " + vessel.getShipLength());
            target_width_info.setText("船        宽：    " + vessel.getShipWidth());
            target_draught_info.setText("吃        水：    " + vessel.getDraught());
            target_destination_info.setText("目  的  地：    " + vessel.getDestination());
            SimpleDateFormat SF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (vessel.getPosition() != null) {
                target_postime_info.setText("定位时间：    " + SF.format(vessel.getPosition().getLastTime()));
            }
            Calendar eta = Calendar.getInstance();
            eta.setTime(new Date());
            // A vessel ETA of month 12, day 25, 08:30 becomes December 25 at 08:30 of the current
            // year.
            eta.set(eta.get(Calendar.YEAR), vessel.getEtaMonth() - 1, vessel.getEtaDay(), vessel.getEtaHour(), vessel.getEtaMinute(), eta.get(Calendar.SECOND));
            target_eta_info.setText("预抵时间：    " + SF.format(eta.getTime()));

            // 设置关闭为返回列表
            closeTargetInfo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.cancel_btn_bg, 0, 0, 0);

            // 通知Activity转到目标船只
            mCallbacks.OnGotoTargetShip(vessel.getPosition());
        }
    }
}
