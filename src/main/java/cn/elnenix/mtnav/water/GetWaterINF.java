/*
 * Runs the history query off the main thread and hands the result to the water screens.
 * doInBackground turns both time texts into epoch milliseconds and URL-encodes the station id. It
 * then fetches the reply through MtouService and reads it with Gson; any exception, an unparsable
 * time included, becomes null. onPostExecute then runs on the main thread and either shows a
 * toast, or stores the list in the static Myapplication holder before starting WaterActivity. The
 * rows therefore travel through that holder, and only the name travels through the intent.
 */
package cn.elnenix.mtnav.water;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.elnenix.mtnav.service.MtouService;
import cn.elnenix.mtnav.service.pojo.WaterDynHis;
import cn.elnenix.mtnav.util.Constants;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;

/**
 * 查询水位站在起止时间之间的历史水位：GET Constants.REMOTE_URL_ADDR + "/NavService/gxservice/waterdynhis"
 * ?swzid=编号&start=开始&end=结束（毫秒数），应答为 WaterDynHis 的 JSON 数组。查到后交给 Myapplication，
 * 并打开 WaterActivity（WATER_NAME 为水位站名称）显示；失败时提示。
 */
public class GetWaterINF extends AsyncTask<Void, Void, ArrayList<WaterDynHis>> {
    private static final String METHOD_WATER_HIS = "gxservice/waterdynhis";// 水位历史

    private String waterName;
    private String waterId;
    private TimeStamp timeStamp;
    private WaterLevelActivity activity;

    public GetWaterINF(String waterName, String waterId, TimeStamp timeStamp, WaterLevelActivity activity) {
        this.waterName = waterName;
        this.waterId = waterId;
        this.timeStamp = timeStamp;
        this.activity = activity;
    }

    @Override
    protected ArrayList<WaterDynHis> doInBackground(Void... params) {
        try {
            // TimeStamp.sf 不是线程安全的，后台线程用它的副本
            DateFormat sf = (DateFormat) TimeStamp.sf.clone();
            // The texts are parsed in the device's default time zone, since the formatter has none
            // set, so the millisecond bounds sent to the server depend on that zone.
            String url = Constants.REMOTE_URL_ADDR + Constants.REMOTE_PATH + METHOD_WATER_HIS
                    + "?swzid=" + URLEncoder.encode(waterId, "UTF-8")
                    + "&start=" + sf.parse(timeStamp.getStarttime()).getTime()
                    + "&end=" + sf.parse(timeStamp.getEndtime()).getTime();
            return new Gson().fromJson(MtouService.getContent(url), new TypeToken<ArrayList<WaterDynHis>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<WaterDynHis> result) {
        // null means the query failed; an empty array is not null, so it still opens WaterActivity
        // with no rows.
        if (result == null) {
            Toast.makeText(activity, "水位历史数据查询失败！", Toast.LENGTH_LONG).show();
            return;
        }
        Myapplication.setWaterlist(result);
        Intent intent = new Intent(activity, WaterActivity.class);
        intent.putExtra("WATER_NAME", waterName);
        activity.startActivity(intent);
    }
}
