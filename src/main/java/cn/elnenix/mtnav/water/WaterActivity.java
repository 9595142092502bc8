/*
 * Shows one station's water-level records in a list and can open them as a chart. onCreate reads
 * the station name from the intent and takes the shared record list from Myapplication. onStart
 * attaches a fresh adapter each time the activity starts. onClick_look turns every record into a
 * Chart entry, hands the list to Myapplication and opens ChartActivity.
 */
package cn.elnenix.mtnav.water;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.elnenix.mtnav.R;
import cn.elnenix.mtnav.service.pojo.WaterDynHis;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WaterActivity extends Activity {

    AlertDialog AD;
    ListView listview;
    ArrayList<WaterDynHis> water;
    private String waterName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.water_list_title);

        waterName = getIntent().getStringExtra("WATER_NAME");
        listview = (ListView) findViewById(R.id.water_listView);

        water = Myapplication.getWaterlist();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new adapter wraps the list fetched in onCreate each time the activity starts.
        listview.setAdapter(new waterlistAdapter(this, R.layout.water_item, water));
    }

    public void onDestory() {
        super.onDestroy();
        this.finish();
        Log.i("Activity", "Activity is finished");
    }

    public void onClick_return(View v) {
        this.finish();
    }

    public void onClick_look(View v) {
        Intent intent = new Intent();
        intent.setClass(WaterActivity.this, ChartActivity.class);

        ArrayList<Chart> clist = new ArrayList<Chart>();
        // The empty list is handed over before it is filled; the loop below adds to this same
        // object.
        Myapplication.setChartlist(clist);

        // An empty record list leaves clist empty, and no chart is opened.
        if (water.size() != 0) {

            for ( int j=0; j<water.size(); j++) {

                Chart chaitem = new Chart();
                chaitem.setWater_id(water.get(j).getSwzid());
                // Each record's time is a millisecond value from getSj, formatted with the shared
                // TimeStamp.sf pattern.
                chaitem.setWatertime(TimeStamp.sf.format(new Date(water.get(j).getSj())));
                chaitem.setWaterval(water.get(j).getSw());

                clist.add(chaitem);
            }
        }

        if (clist.size() != 0)
            startActivity(intent);

    }

    public class waterlistAdapter extends ArrayAdapter<WaterDynHis> {

        private int resourceID;

        public waterlistAdapter(Context context, int resource, List<WaterDynHis> objects) {
            super(context, resource, objects);

            resourceID = resource;
        }

        /**
         * Builds a new row for every position without reusing convertView: the item layout is
         * inflated into a fresh LinearLayout, then its three text views are filled.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            WaterDynHis water = getItem(position);

            LinearLayout userListItem = new LinearLayout(getContext());
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(resourceID, userListItem, true);

            TextView name = (TextView) userListItem.findViewById(R.id.water_name);
            TextView level = (TextView) userListItem.findViewById(R.id.water_number);
            TextView time = (TextView) userListItem.findViewById(R.id.water_time);

            // Every row shows the same name, the WATER_NAME extra read in onCreate.
            name.setText(waterName);
            // The level is the record's getSw value as text, and the time uses the same format as
            // the chart entries.
            level.setText(String.valueOf(water.getSw()));
            time.setText(TimeStamp.sf.format(new Date(water.getSj())));

            return userListItem;
        }
    }

}
