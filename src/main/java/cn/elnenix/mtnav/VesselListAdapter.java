/*
 * Adapts vessel data to list rows showing name, MMSI, distance and CPA, and filters those rows by
 * search text. The constructor copies every vessel into filterList; filter then rebuilds the list
 * given to the superclass from that copy, so the superclass's count and rows follow the last
 * query. getView reuses row views through a holder kept in each row's tag.
 */
package cn.elnenix.mtnav;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.elnenix.mtnav.aisService.CpaInfo;
import cn.elnenix.mtnav.aisService.VesselDataDTO;

import java.util.ArrayList;

/**
 * 动态处理ListView的数据显示
 */
public class VesselListAdapter extends ArrayAdapter<VesselDataDTO> {

    /**
     * Must be an Activity, because getView casts it to get a layout inflater.
     */
    Context context;
    int layoutResID;
    /**
     * The same list object passed to the superclass, so changing it in place changes what the
     * adapter shows.
     */
    ArrayList<VesselDataDTO> vesselList;
    /**
     * Every vessel present at construction; filter never changes it, so an empty query brings all
     * of them back.
     */
    private ArrayList<VesselDataDTO> filterList; // 筛选船只列表

    public VesselListAdapter(Context context, int layoutResourceID, ArrayList<VesselDataDTO> vesselItems) {
        super(context, layoutResourceID, vesselItems);
        this.context = context;
        this.vesselList = vesselItems;
        this.layoutResID = layoutResourceID;

        filterList = new ArrayList<VesselDataDTO>();
        filterList.addAll(vesselList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        VesselItemHolder holder = null;

        // A new row is inflated only when none is offered for reuse; its child views are looked up
        // once and kept in the tag.
        if(row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            holder = new VesselItemHolder();
            row = inflater.inflate(layoutResID, parent, false);

            holder.vesselName = (TextView) row.findViewById(R.id.vesselItem_name);
            holder.vesselMmsi = (TextView) row.findViewById(R.id.vesselItem_mmsi);
            holder.vesselDis = (TextView) row.findViewById(R.id.vesselItem_dis);
            holder.vesselCPA = (TextView) row.findViewById(R.id.vesselItem_cpa);

            row.setTag(holder);
        } else {
            holder = (VesselItemHolder) row.getTag();
        }

        if (vesselList != null) {
            // Indexes the filtered list, the one the superclass counts, so position stays in
            // range.
            VesselDataDTO vessel = vesselList.get(position);
            if (vessel != null) {
                holder.vesselMmsi.setText("MMSI:" + Integer.toString(vessel.getMmsi()));
                if (vessel.getVesselName() != null && !vessel.getVesselName().isEmpty()) {
                    holder.vesselName.setText(vessel.getVesselName());
                } else {
                    holder.vesselName.setText("船名未知");
                }

                CpaInfo cpaInfo = vessel.getCpaInfo();
                if (cpaInfo != null) {
                    // CPA is multiplied by 1852 to show metres; distance is shown as it is.
                    String strCPA = String.format("CPA: %d 米", (int) (vessel.getCpaInfo().getCPA()*1852.0));
                    String strDis = String.format("距离: %d 米", (int) vessel.getCpaInfo().getDistance());
                    holder.vesselCPA.setText(strCPA);
                    holder.vesselDis.setText(strDis);
                } else {
                    // 复用的行可能还显示着别的船的CPA和距离
                    holder.vesselCPA.setText("");
                    holder.vesselDis.setText("");
                }
            }
        }

        return row;
    }

    /**
     * 筛选列表显示内容
     * @param charText - 需要搜索的文字内容（不能为NULL）
     */
    public void filter(String charText) {
        vesselList.clear();
        // An empty query restores the full list; otherwise a vessel matches if its name contains
        // the text ignoring case, or its MMSI digits contain the text, so "12" matches MMSI
        // 412000123.
        if (charText.length() == 0) {
            vesselList.addAll(filterList);
        } else {
            for (VesselDataDTO vessel : filterList) {
                if (vessel.getVesselName() != null) {
                    if (vessel.getVesselName().toLowerCase().contains(charText.toLowerCase()) ||
                            Integer.toString(vessel.getMmsi()).contains(charText)) {
                        vesselList.add(vessel);
                    }
                } else {
                    if (Integer.toString(vessel.getMmsi()).contains(charText)) {
                        vesselList.add(vessel);
                    }
                }
            }
        }

        // Tells the ListView to redraw with the rebuilt list.
        notifyDataSetChanged();
    }

    private static class VesselItemHolder {

        TextView vesselName;
        TextView vesselMmsi;
        TextView vesselDis;
        TextView vesselCPA;
    }
}
